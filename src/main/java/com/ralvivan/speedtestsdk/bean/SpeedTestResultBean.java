/*
 * Holds one speed-test result and moves it between JSON, Android Parcels and the open-API result
 * type. Gson fills the fields through their SerializedName keys and accepted aliases. The Parcel
 * constructor and writeToParcel copy a fixed subset of fields and must stay in the same order.
 * swapDirectionSpeeds moves the generic min/avg/max speeds into the upload or download fields,
 * chosen by the test method. toOpenApiResult either passes speedTestResult through or packs the
 * non-default fields into an AuthInfo string.
 */
package com.ralvivan.speedtestsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvivan.AuthInfo;
import com.google.gson.annotations.SerializedName;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

/**
 * 测速结果返回值类
 */

public class SpeedTestResultBean implements Parcelable {


	/**
	 * Android finds Parcelable types through a public static field with exactly this name, and
	 * builds each instance through the protected Parcel constructor.
	 */
	public static final Creator<SpeedTestResultBean> CREATOR = new Creator<SpeedTestResultBean>() {
		@Override
		public SpeedTestResultBean createFromParcel(Parcel in) {
			return new SpeedTestResultBean(in);
		}

		@Override
		public SpeedTestResultBean[] newArray(int size) {
			return new SpeedTestResultBean[size];
		}
	};

	/**
	 * Gson writes the value key ("minspeed") and, when reading, accepts either that key or the
	 * alternate ("minSpeed"); the fields below follow the same pattern, so changing a value
	 * changes the JSON that is produced.
	 */
	@SerializedName(alternate = "minSpeed", value = "minspeed")
	private double minSpeed = 0f;//最小速率

	@SerializedName(alternate = "maxSpeed", value = "maxspeed")
	private double maxSpeed = 0f;//最大速率

	@SerializedName(alternate = "avgSpeed", value = "avgspeed")
	private double avgSpeed = 0f;//平均速率

	/**
	 * Reading accepts three keys ("speedTestResult", "zjresult", "result"), and all three feed
	 * this one field.
	 */
	@SerializedName(alternate = {"zjresult", "result"}, value = "speedTestResult")
	private String speedTestResult = "";//测速结果

	/**
	 * Starts at -1 and keeps that value until JSON or setTestState supplies another.
	 */
	@SerializedName(alternate = "teststate", value = "testState")
	private int testState = -1;//测速状态

	/**
	 * swapDirectionSpeeds treats 2 as upload and any other value, including this default 0, as
	 * download; toOpenApiResult leaves out a 0 when it packs fields.
	 */
	@SerializedName(value = "currentSpeedTestMethod")
	private int currentSpeedTestMethod = 0;//当前测速方式
	@SerializedName(alternate = "currentspeed", value = "currentSpeed")
	private double currentSpeed = 0f;//当前正在执行测试的结果
	@SerializedName(alternate = "bandWidth", value = "bandwidth")
	private double bandwidth = 0f;//带宽

	@SerializedName(value = "downMinSpeed")
	private double downMinSpeed = 0f;//下载最小速率

	@SerializedName(value = "downPeakSpeed")
	private double downPeakSpeed = 0f;//下载最大速率

	@SerializedName(value = "downAvgSpeed")
	private double downAvgSpeed = 0f;//下载平均速率

	/**
	 * The four download/upload bandwidth and speed fields are strings, unlike the double
	 * min/peak/avg fields, so they are packed and parceled as text.
	 */
	@SerializedName(value = "downloadBandWidth")
	private String downloadBandWidth = "";//下载带宽

	@SerializedName(value = "downloadSpeed")
	private String downloadSpeed = "";//下载速率

	@SerializedName(value = "uploadBandWidth")
	private String uploadBandWidth = "";//上传带宽

	@SerializedName(value = "uploadSpeed")
	private String uploadSpeed = "";//上传速率

	@SerializedName(value = "upAvgSpeed")
	private double upAvgSpeed = 0f;//上传平均速率

	@SerializedName(value = "upPeakSpeed")
	private double upPeakSpeed = 0f;//上传最大速率


	@SerializedName(value = "upMinSpeed")
	private double upMinSpeed = 0f;//上传最小速率

	@SerializedName(alternate = "cpu", value = "cpuRate")
	private double cpuRate = 0f;//cpu占用率

	@SerializedName(alternate = "memory", value = "memoryRate")
	private double memoryRate = 0f;//内存占用率

	@SerializedName(alternate = "assessspeed", value = "assessSpeed")
	private double assessSpeed = 0f;//协商速率

	/**
	 * toOpenApiResult packs this as its string form and only when it is non-null.
	 */
	@SerializedName(value = "other")
	private Object other = null;//其它未定义字段

	@SerializedName(value = "isCompliance")
	private String isCompliance = "";//是否合规

	@SerializedName(value = "id")
	private String id = "";//执行测速方的身份id

	/**
	 * Starts as a new AuthInfo, so it is non-null unless setAuthInfo is given null.
	 */
	@SerializedName(alternate = "authinfo", value = "authInfo")
	private AuthInfo authInfo = new AuthInfo();//执行测速方的身份信息

	@SerializedName(value = "provinceName")
	private String provinceName = "";//省份

	/**
	 * Reading accepts "ifGuest", "guestuser" or "ifguest" for this flag.
	 */
	@SerializedName(alternate = {"guestuser", "ifguest"}, value = "ifGuest")
	private int ifGuest = 0;//是否是游客

	@SerializedName(value = "broadbandAccount")
	private String broadbandAccount = "";//宽带账号

	@SerializedName(value = "clientIp")
	public String clientIp = "";//IP地址

	@SerializedName(value = "cityName")
	public String cityName = "";//城市名

	/**
	 * toOpenApiResult treats exactly -11 as "no value" and skips it, so any other number,
	 * including 0, counts as set.
	 */
	@SerializedName(value = "assessquality")
	public int assessQuality = -11;//网络质量

	/**
	 * Parcel reads are positional, so the types and order must match writeToParcel exactly. The
	 * fields that are never written (other, isCompliance, id, authInfo, provinceName, ifGuest,
	 * broadbandAccount, clientIp, cityName) keep their initializer values in the rebuilt copy.
	 */
	protected SpeedTestResultBean(Parcel in) {
		minSpeed = in.readDouble();
		maxSpeed = in.readDouble();
		avgSpeed = in.readDouble();
		speedTestResult = in.readString();
		testState = in.readInt();
		currentSpeedTestMethod = in.readInt();
		currentSpeed = in.readDouble();
		bandwidth = in.readDouble();
		downMinSpeed = in.readDouble();
		downPeakSpeed = in.readDouble();
		downAvgSpeed = in.readDouble();
		downloadBandWidth = in.readString();
		downloadSpeed = in.readString();
		uploadBandWidth = in.readString();
		uploadSpeed = in.readString();
		upAvgSpeed = in.readDouble();
		upPeakSpeed = in.readDouble();
		upMinSpeed = in.readDouble();
		cpuRate = in.readDouble();
		memoryRate = in.readDouble();
		assessSpeed = in.readDouble();
		assessQuality = in.readInt();
	}

	/**
	 * 获取上传平均速率
	 */
	public double getUpAvgSpeed() {
		return upAvgSpeed;
	}

	/**
	 * 获取上传最小速率
	 */
	public double getUpMinSpeed() {
		return upMinSpeed;
	}

	/**
	 * 获取上传波动最大速率
	 */
	public double getUpPeakSpeed() {
		return upPeakSpeed;
	}

	/**
	 * 获取上传带宽
	 */
	public String getUploadBandWidth() {
		return uploadBandWidth;
	}

	/**
	 * 获取上传速率
	 */
	public String getUploadSpeed() {
		return uploadSpeed;
	}

	public void setAuthInfo(AuthInfo authInfo) {
		this.authInfo = authInfo;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	/**
	 * 获取测速方的信息块
	 * 具体请查看{@link com.ralvivan.AuthInfo}
	 */
	public AuthInfo getAuthInfo() {
		return authInfo;
	}

	public void setCpuRate(double cpuRate) {
		this.cpuRate = cpuRate;
	}

	public void setCurrentSpeed(double currentSpeed) {
		this.currentSpeed = currentSpeed;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsCompliance(String isCompliance) {
		this.isCompliance = isCompliance;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}


	/**
	 * Setting null here makes toOpenApiResult build the packed string instead of passing this
	 * value through.
	 */
	public void setSpeedTestResult(String speedTestResult) {

		this.speedTestResult = speedTestResult;
	}

	/**
	 * 获取当前正在执行测试的结果
	 */
	public double getCurrentSpeed() {
		return currentSpeed;
	}

	/**
	 * 获取当前测速方式
	 */
	public int getCurrentSpeedTestMethod() {
		return currentSpeedTestMethod;
	}

	/**
	 * 获取下载平均速率
	 */
	public double getDownAvgSpeed() {
		return downAvgSpeed;
	}

	/**
	 * 获取下载波动最小速率
	 */
	public double getDownMinSpeed() {
		return downMinSpeed;
	}

	/**
	 * 获取下载波动最大速率
	 */
	public double getDownPeakSpeed() {
		return downPeakSpeed;
	}

	/**
	 * 获取下载带宽
	 */
	public String getDownloadBandWidth() {
		return downloadBandWidth;
	}

	/**
	 * 获取执行测速方的身份id
	 */
	public String getId() {
		return id;
	}

	/**
	 * 获取是否是游客
	 */
	public int getIfGuest() {
		return ifGuest;
	}

	/**
	 * 获取下载速率
	 */
	public String getDownloadSpeed() {
		return downloadSpeed;
	}

	/**
	 * 获取是否合规
	 */
	public String getIsCompliance() {
		return isCompliance;
	}

	/**
	 * 获取最大速率
	 */
	public double getMaxSpeed() {
		return maxSpeed;
	}

	/**
	 * 获取内存占用率
	 */
	public double getMemoryRate() {
		return memoryRate;
	}

	/**
	 * 获取最小速率
	 */
	public double getMinSpeed() {
		return minSpeed;
	}

	/**
	 * 获取其它未定义字段
	 */
	public Object getOther() {
		return other;
	}

	/**
	 * 获取省份
	 */
	public String getProvinceName() {
		return provinceName;
	}

	public String getSpeedTestResult() {
		return speedTestResult;
	}

	public int getTestState() {
		return testState;
	}

	@Override
	public String toString() {
		// The first three labels use the lower-case serialized key names, not the Java field
		// names.
		return "SpeedTestResultBean{" +
				"minspeed=" + minSpeed +
				", maxspeed=" + maxSpeed +
				", avgspeed=" + avgSpeed +
				", speedTestResult='" + speedTestResult + '\'' +
				", testState=" + testState +
				", currentSpeedTestMethod=" + currentSpeedTestMethod +
				", currentSpeed=" + currentSpeed +
				", bandwidth=" + bandwidth +
				", downMinSpeed=" + downMinSpeed +
				", downPeakSpeed=" + downPeakSpeed +
				", downAvgSpeed=" + downAvgSpeed +
				", downloadBandWidth='" + downloadBandWidth + '\'' +
				", downloadSpeed='" + downloadSpeed + '\'' +
				", uploadBandWidth='" + uploadBandWidth + '\'' +
				", uploadSpeed='" + uploadSpeed + '\'' +
				", upAvgSpeed=" + upAvgSpeed +
				", upPeakSpeed=" + upPeakSpeed +
				", upMinSpeed=" + upMinSpeed +
				", cpuRate=" + cpuRate +
				", memoryRate=" + memoryRate +
				", assessSpeed=" + assessSpeed +
				", other=" + other +
				", isCompliance='" + isCompliance + '\'' +
				", id='" + id + '\'' +
				", authInfo='" + authInfo + '\'' +
				", provinceName='" + provinceName + '\'' +
				", ifGuest=" + ifGuest +
				", broadbandAccount='" + broadbandAccount + '\'' +
				", clientIp='" + clientIp + '\'' +
				", cityName='" + cityName + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		// Returns 0 because only primitives and strings are written, with no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// This order is the contract with the Parcel constructor: adding, removing or reordering a
		// write needs the same change to the reads there.
		dest.writeDouble(minSpeed);
		dest.writeDouble(maxSpeed);
		dest.writeDouble(avgSpeed);
		dest.writeString(speedTestResult);
		dest.writeInt(testState);
		dest.writeInt(currentSpeedTestMethod);
		dest.writeDouble(currentSpeed);
		dest.writeDouble(bandwidth);
		dest.writeDouble(downMinSpeed);
		dest.writeDouble(downPeakSpeed);
		dest.writeDouble(downAvgSpeed);
		dest.writeString(downloadBandWidth);
		dest.writeString(downloadSpeed);
		dest.writeString(uploadBandWidth);
		dest.writeString(uploadSpeed);
		dest.writeDouble(upAvgSpeed);
		dest.writeDouble(upPeakSpeed);
		dest.writeDouble(upMinSpeed);
		dest.writeDouble(cpuRate);
		dest.writeDouble(memoryRate);
		dest.writeDouble(assessSpeed);
		dest.writeInt(assessQuality);

	}

	public void setBroadbandAccount(String broadbandAccount) {
		this.broadbandAccount = broadbandAccount;
	}

	/**
	 * 获取网络质量
	 */
	public int getAssessQuality() {
		return assessQuality;
	}

	public void setIfGuest(int ifGuest) {
		this.ifGuest = ifGuest;
	}

	public void setDownloadBandWidth(String downloadBandWidth) {
		this.downloadBandWidth = downloadBandWidth;
	}

	/**
	 * 获取带宽
	 */
	public double getBandwidth() {
		return bandwidth;
	}

	public String getBroadbandAccount() {
		return broadbandAccount;
	}

	public String getCityName() {
		return cityName;
	}

	public String getClientIp() {
		return clientIp;
	}

	/**
	 * 获取CPU占用率
	 */
	public double getCpuRate() {
		return cpuRate;
	}

	public void setMemoryRate(double memoryRate) {
		this.memoryRate = memoryRate;
	}

	public void setUploadSpeed(String uploadSpeed) {
		this.uploadSpeed = uploadSpeed;
	}

	public void setUpAvgSpeed(double upAvgSpeed) {
		this.upAvgSpeed = upAvgSpeed;
	}

	public void setUpMinSpeed(double upMinSpeed) {
		this.upMinSpeed = upMinSpeed;
	}

	public void setUpPeakSpeed(double upPeakSpeed) {
		this.upPeakSpeed = upPeakSpeed;
	}

	public void setAssessQuality(int assessQuality) {
		this.assessQuality = assessQuality;
	}

	public void setCurrentSpeedTestMethod(int currentSpeedTestMethod) {
		this.currentSpeedTestMethod = currentSpeedTestMethod;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public void setTestState(int testState) {
		this.testState = testState;
	}

	public void setDownloadSpeed(String downloadSpeed) {
		this.downloadSpeed = downloadSpeed;
	}

	public void setDownAvgSpeed(double downAvgSpeed) {
		this.downAvgSpeed = downAvgSpeed;
	}

	public void setDownMinSpeed(double downMinSpeed) {
		this.downMinSpeed = downMinSpeed;
	}

	public void setDownPeakSpeed(double downPeakSpeed) {
		this.downPeakSpeed = downPeakSpeed;
	}

	public void setMaxSpeed(double maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public void setUploadBandWidth(String uploadBandWidth) {
		this.uploadBandWidth = uploadBandWidth;
	}

	public void setMinSpeed(double minSpeed) {
		this.minSpeed = minSpeed;
	}

	public double getAssessSpeed() {
		return assessSpeed;
	}

	/**
	 * Reads the fields of the bean argument, not of this instance. A non-null speedTestResult is
	 * copied through unchanged, and because that field defaults to "", a bean built fresh takes
	 * this branch. Only a null value triggers the packing below.
	 */
	public SpeedTestOpenApi.SpeedTestResult toOpenApiResult(SpeedTestResultBean bean) {

		SpeedTestOpenApi.SpeedTestResult result = new SpeedTestOpenApi.SpeedTestResult();
		if (bean.speedTestResult != null) {
			result.speedResult = bean.speedTestResult;
		} else {


			//手动包装下
			AuthInfo authInfo = new AuthInfo();

			// Doubles are compared exactly with 0, so 0.0 and -0.0 are left out, while any other
			// value, NaN included, is packed.
			if (0 != bean.currentSpeedTestMethod) {
				authInfo.put("currentSpeedTestMethod", bean.currentSpeedTestMethod);
			}
			if (0 != bean.currentSpeed) {
				authInfo.put("currentSpeed", bean.currentSpeed);
			}
			if (0 != bean.bandwidth) {
				authInfo.put("bandwidth", bean.bandwidth);
			}
			if (0 != bean.downMinSpeed) {
				authInfo.put("downMinSpeed", bean.downMinSpeed);
			}
			if (0 != bean.downPeakSpeed) {
				authInfo.put("downPeakSpeed", bean.downPeakSpeed);
			}
			if (0 != bean.downAvgSpeed) {
				authInfo.put("downAvgSpeed", bean.downAvgSpeed);
			}
			if (0 != bean.upAvgSpeed) {
				authInfo.put("upAvgSpeed", bean.upAvgSpeed);
			}
			if (0 != bean.upPeakSpeed) {
				authInfo.put("upPeakSpeed", bean.upPeakSpeed);
			}
			if (0 != bean.upMinSpeed) {
				authInfo.put("upMinSpeed", bean.upMinSpeed);
			}
			if (0 != bean.cpuRate) {
				authInfo.put("cpuRate", bean.cpuRate);
			}
			if (0 != bean.memoryRate) {
				authInfo.put("memoryRate", bean.memoryRate);
			}
			if (0 != bean.assessSpeed) {
				authInfo.put("assessSpeed", bean.assessSpeed);
			}
			if (0 != bean.ifGuest) {
				authInfo.put("ifGuest", bean.ifGuest);
			}
			// String fields are checked only for null, so their "" defaults are still packed.
			// Example: with speedTestResult null, downAvgSpeed 12.5 and everything else at its
			// default, the output holds downAvgSpeed 12.5, authInfo and about ten empty-string
			// entries. It leaves out ifGuest 0, the null other and assessQuality -11.
			if (null != bean.downloadSpeed) {
				authInfo.put("downloadSpeed", bean.downloadSpeed);
			}
			if (null != bean.downloadBandWidth) {
				authInfo.put("downloadBandWidth", bean.downloadBandWidth);
			}
			if (null != bean.uploadBandWidth) {
				authInfo.put("uploadBandWidth", bean.uploadBandWidth);
			}
			if (null != bean.uploadSpeed) {
				authInfo.put("uploadSpeed", bean.uploadSpeed);
			}
			if (null != bean.isCompliance) {
				authInfo.put("isCompliance", bean.isCompliance);
			}
			if (null != bean.id) {
				authInfo.put("id", bean.id);
			}
			// The bean's own AuthInfo is nested as the value of the "authInfo" key inside the new
			// container.
			if (null != bean.authInfo) {
				authInfo.put("authInfo", bean.authInfo);
			}
			if (null != bean.provinceName) {
				authInfo.put("provinceName", bean.provinceName);
			}
			if (null != bean.broadbandAccount) {
				authInfo.put("broadbandAccount", bean.broadbandAccount);
			}
			// The null check comes before the string concatenation, because concatenating null
			// would pack the text "null".
			if (null != bean.other) {
				authInfo.put("other", "" + bean.other);
			}
			if (-11 != bean.assessQuality) {
				authInfo.put("other", "" + bean.assessQuality);
			}
			if (null != bean.clientIp) {
				authInfo.put("clientIp", bean.clientIp);
			}
			if (null != bean.cityName) {
				authInfo.put("cityName", bean.cityName);
			}
			// The packed keys follow the Java field names, not the lower-case aliases declared in
			// SerializedName.
			result.speedResult = authInfo.toString();
		}
		// Each call builds and returns a new result object; the bean is not changed.
		return result;
	}

	public void setBandwidth(double bandwidth) {
		this.bandwidth = bandwidth;
	}

	public double getAvgSpeed() {
		return avgSpeed;
	}

	public void setAssessSpeed(double assessSpeed) {
		this.assessSpeed = assessSpeed;
	}

	public void setOther(Object other) {
		this.other = other;
	}

	/**
	 * 将平均/最小/最大速率移入对应方向的字段并清零原字段：
	 * 测速方式为2时移入上传字段，否则移入下载字段
	 */
	public SpeedTestResultBean swapDirectionSpeeds(SpeedTestResultBean speedTestResult) {
		// Works on the argument and mutates it in place. Each speed is moved only when it is
		// non-zero, and the source is then reset to 0, so an existing direction value is kept when
		// the generic one is 0. Example: method 2 with avg 30, min 0, max 50 gives upAvgSpeed 30
		// and upPeakSpeed 50, with avg and max at 0 and upMinSpeed unchanged.
		if (speedTestResult.getCurrentSpeedTestMethod() == 2) {
			if (0 != speedTestResult.getAvgSpeed()) {
				speedTestResult.setUpAvgSpeed(speedTestResult.getAvgSpeed());
				speedTestResult.setAvgSpeed(0);
			}
			if (0 != speedTestResult.getMinSpeed()) {
				speedTestResult.setUpMinSpeed(speedTestResult.getMinSpeed());
				speedTestResult.setMinSpeed(0);
			}
			if (0 != speedTestResult.getMaxSpeed()) {
				speedTestResult.setUpPeakSpeed(speedTestResult.getMaxSpeed());
				speedTestResult.setMaxSpeed(0);
			}
		} else {
			if (0 != speedTestResult.getAvgSpeed()) {
				speedTestResult.setDownAvgSpeed(speedTestResult.getAvgSpeed());
				speedTestResult.setAvgSpeed(0);
			}
			if (0 != speedTestResult.getMinSpeed()) {
				speedTestResult.setDownMinSpeed(speedTestResult.getMinSpeed());
				speedTestResult.setMinSpeed(0);
			}
			if (0 != speedTestResult.getMaxSpeed()) {
				speedTestResult.setDownPeakSpeed(speedTestResult.getMaxSpeed());
				speedTestResult.setMaxSpeed(0);
			}
		}
		// Returns the same object it was given, so callers can chain the call or ignore the return
		// value.
		return speedTestResult;
	}


	public void setAvgSpeed(double avgSpeed) {
		this.avgSpeed = avgSpeed;
	}
}
