/*
 * Maps an environment code to one of 22 fixed PrivateEnv entries (public cloud, test and customer
 * deployments) by an exact, case-sensitive comparison with getCode. The static list is rebuilt on
 * every call and emptied again before returning, so it holds no entries between calls; an unknown
 * code yields null.
 */
package com.gardevik.glm.mobile.app_part.utils;

import java.util.ArrayList;
import java.util.List;

public class ENVUtil {

    /**
     * Scratch storage only; it is empty outside a call to getPrivateEnv.
     */
    static List<PrivateEnv> privateEnvList;

    public static PrivateEnv getPrivateEnv(String code) {

        // Created on the first call and reused afterwards.
        if (privateEnvList == null) {
            privateEnvList = new ArrayList<>();
        }

        // Clearing first drops leftovers from a call that ended early, for example a null code
        // throwing NullPointerException at the equals check before the list was emptied.
        privateEnvList.clear();

        // The first argument is the code matched against getCode(). All 22 codes are distinct, so
        // list order changes only how long the scan takes, never which entry is returned.
        PrivateEnv public_ = new PrivateEnv("glm-prod-pre-register", "公有云正式环境", "https://prod.example");
        PrivateEnv customerEnv1 = new PrivateEnv("baoye", "示例客户一环境", "https://customer1.example");
        PrivateEnv customerEnv2 = new PrivateEnv("mcc5", "示例客户二环境", "http://customer2.example:8051");
        PrivateEnv customerEnv3 = new PrivateEnv("mcc20-pre-register", "示例客户三环境", "https://customer3.example:9000");
        PrivateEnv customerEnv4 = new PrivateEnv("sjsk", "示例客户四环境", "https://customer4.example");
        PrivateEnv customerEnv5 = new PrivateEnv("vitai", "示例客户五环境", "http://customer5.example");
        PrivateEnv customerEnv6 = new PrivateEnv("cttic", "示例客户六环境", "https://customer6.example");
        PrivateEnv customerEnv7 = new PrivateEnv("fcbmis-pre-register", "示例客户七", "https://customer7.example");
        PrivateEnv public_test = new PrivateEnv("glm-test-pre-register", "公有云测试环境", "https://test.example");
        PrivateEnv customerEnv8 = new PrivateEnv("zygg", "示例客户八环境", "https://customer8.example");
        PrivateEnv customerEnv9 = new PrivateEnv("sxcig", "示例客户九", "http://customer9.example");
        PrivateEnv feature = new PrivateEnv("fat", "fat测试环境", "https://fat.example");
        PrivateEnv customerEnv10 = new PrivateEnv("cscec7b", "示例客户十", "https://customer10.example");
        PrivateEnv customerEnv11 = new PrivateEnv("cdjg", "示例客户十一", "https://customer11.example");
        PrivateEnv customerEnv12 = new PrivateEnv("ccmcgc", "示例客户十二", "https://customer12.example");
        PrivateEnv customerEnv13 = new PrivateEnv("jnjg", "示例客户十三", "https://customer13.example");
        PrivateEnv xc = new PrivateEnv("xc", "信创集成测试环境", "https://xc.example");

        //以下是自定义集团环境
        PrivateEnv customerEnv14 = new PrivateEnv("bxgt", "示例客户十四", "https://customer14.example:1618");
        PrivateEnv customerEnv15 = new PrivateEnv("sh3c", "示例客户十五", "https://customer15.example:1618");
        PrivateEnv customerEnv16 = new PrivateEnv("pzhsteel", "示例客户十六", "http://203.0.113.10:1618");
        PrivateEnv customerEnv17 = new PrivateEnv("hngs", "示例客户十七", "https://customer17.example:51618");
        PrivateEnv customerEnv18 = new PrivateEnv("cnzgc", "示例客户十八", "https://customer18.example");


        privateEnvList.add(public_);
        privateEnvList.add(customerEnv1);
        privateEnvList.add(customerEnv2);
        privateEnvList.add(customerEnv3);
        privateEnvList.add(customerEnv4);
        privateEnvList.add(customerEnv5);
        privateEnvList.add(customerEnv6);
        privateEnvList.add(customerEnv7);
        privateEnvList.add(public_test);
        privateEnvList.add(customerEnv8);
        privateEnvList.add(customerEnv9);
        privateEnvList.add(feature);
        privateEnvList.add(customerEnv10);
        privateEnvList.add(customerEnv11);
        privateEnvList.add(customerEnv12);
        privateEnvList.add(customerEnv13);
        privateEnvList.add(xc);
        privateEnvList.add(customerEnv14);
        privateEnvList.add(customerEnv15);
        privateEnvList.add(customerEnv16);
        privateEnvList.add(customerEnv17);
        privateEnvList.add(customerEnv18);


        for (int i = 0; i < privateEnvList.size(); i++) {

            PrivateEnv privateEnv = privateEnvList.get(i);

            // Case-sensitive: "FAT" finds nothing, while "fat" returns the twelfth entry.
            if (code.equals(privateEnv.getCode())) {

                // The list is emptied before the match is returned, so the returned object is not
                // also held by the static list.
                privateEnvList.clear();
                return privateEnv;
            }

        }
        privateEnvList.clear();
        // With no match, callers receive null and must check for it.
        return null;
    }

}
