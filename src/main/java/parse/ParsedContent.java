package parse;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

/**
 * A decoded code's content as zxing parses it (URL, text, Wi-Fi, ...).
 */
public class ParsedContent {
    private final ParsedResult parsedResult;

    public ParsedContent(Result result) {
        this.parsedResult = ResultParser.parseResult(result);
    }

    public String getDisplayResult() {
        return parsedResult.getDisplayResult();
    }
}
