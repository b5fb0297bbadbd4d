/*
 * Request body for one local face comparison: project, worker, outcome, score, error reason and
 * timestamp. The fields are Strings or boxed types, so any field left unset stays null.
 */
package com.gardevik.glm.mobile.mobile_http_api.https.https_mode;

public class LocalFaceCompareCollectionBody {

    //项目id
    public String projectId;

    //人员id
    public String workerId;

    //人员名称
    public String workerName;

    //比对结果是否成功
    public Boolean compareSuccess;

    //比对结果分数
    public String compareScore;

    //比对错误原因
    public String compareErrorReason;

    //比对时间戳
    public Long compareTime;

    public String resultScore;
}
