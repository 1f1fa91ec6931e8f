/*
 * Static front for file operations. initialize fetches the operator from
 * FileOperationBase.registry, runs its init and stores the callback. Both execute methods pass
 * their index or JSON to that operator together with the stored callback. Calling either one
 * before initialize dereferences a null operator.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.GigaMFileOperationApi;

import org.json.JSONObject;

public class FileOperationHelper extends FileOperationBase{

    public static FileOperator fileOperator;

    private static GigaMFileOperationApi.FileOperateCallBack callback;

    public static void initialize(GigaMFileOperationApi.FileOperateCallBack callback1) {
        fileOperator = FileOperationBase.registry.getFileOperator();
        fileOperator.init();
        callback = callback1;
    }

    public static void executeOperation(int operationType) {
        fileOperator.operateByIndex(operationType, callback);
    }

    public static void executeJsonOperation(JSONObject jsonObject) {
        fileOperator.operateByJson(jsonObject, callback);
    }
}
