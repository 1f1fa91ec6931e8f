/*
 * File service contract that adds operations selected either by index or by a JSON description,
 * each reporting through a callback.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.GigaMFileOperationApi;

import org.json.JSONObject;

public interface FileOperator extends BaseFileService {

    void operateByIndex(int index, GigaMFileOperationApi.FileOperateCallBack ii);

    void operateByJson(JSONObject jsonObject, GigaMFileOperationApi.FileOperateCallBack ii);
}
