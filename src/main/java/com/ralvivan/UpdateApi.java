/*
 * Retrofit interface whose two calls both POST form-encoded fields to the same relative path. They
 * differ only in whether the reply is parsed as an APK or a firmware update response, and each
 * returns an RxJava Observable.
 */
package com.ralvivan;

import com.ralvivan.speedtest.upgrade.bean.ApkUpdateResponseBean;
import com.ralvivan.speedtest.upgrade.bean.FirmwareUpdateResponseBean;

import java.util.Map;

import io.reactivex.Observable;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

interface UpdateApi {
  @FormUrlEncoded
  @POST("AppMarket/meid.action")
  Observable<ApkUpdateResponseBean> fetchApkUpdate(@FieldMap Map<String, Object> params);

  @FormUrlEncoded
  @POST("AppMarket/meid.action")
  Observable<FirmwareUpdateResponseBean> fetchFirmwareUpdate(@FieldMap Map<String, Object> params);
}
