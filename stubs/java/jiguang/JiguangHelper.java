// Stand-in for the Jiguang (JPush) helper the push SDK setup calls: nothing to set up without the SDK.
package jiguang;

import android.content.Context;
import android.util.Log;

public class JiguangHelper {
    public static void init(Context context) {
        Log.d("JiguangHelper", "init " + context.getPackageName());
    }
}
