package com.synero.lbs.lbs.common;

import com.google.android.maps.GeoPoint;

import java.io.Serializable;

/**
 * 列表与详细页共用的数据项（用户、留言、故事、签到、商家、评论），由 XmlUtils 从服务器 XML 填充。
 * 每个字段对应 XML 中同名的小写元素，缺少的元素对应字段为 null。
 */
public class NewsBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String userID;
	private String name;
	private String nickname;
	private String gender;
	private String genderFlag;
	private String content;
	private String time;
	private String address;
	private String desc;
	private String sign;
	private String star;
	private String relation;
	private String totalScore;
	private String availableScore;
	private String iconUrl;
	private String mobile;
	private String phone;
	private String consume;
	private String distance;
	private String distanceCal;
	private String rate;
	private String latitude;
	private String longitude;

	/**
	 * 按小写元素名设置字段，未知的元素忽略
	 */
	void set(String element, String value) {
		switch (element) {
		case "id": id = value; break;
		case "userid": userID = value; break;
		case "name": name = value; break;
		case "nickname": nickname = value; break;
		case "gender": gender = value; break;
		case "genderflag": genderFlag = value; break;
		case "content": content = value; break;
		case "time": time = value; break;
		case "address": address = value; break;
		case "desc": desc = value; break;
		case "sign": sign = value; break;
		case "star": star = value; break;
		case "relation": relation = value; break;
		case "totalscore": totalScore = value; break;
		case "availablescore": availableScore = value; break;
		case "iconurl": iconUrl = value; break;
		case "mobile": mobile = value; break;
		case "phone": phone = value; break;
		case "consume": consume = value; break;
		case "distance": distance = value; break;
		case "distancecal": distanceCal = value; break;
		case "rate": rate = value; break;
		case "latitude": latitude = value; break;
		case "longitude": longitude = value; break;
		}
	}

	public String getId() {
		return id;
	}

	public String getUserID() {
		return userID;
	}

	public String getName() {
		return name;
	}

	public String getNickname() {
		return nickname;
	}

	public String getGender() {
		return gender;
	}

	public String getGenderFlag() {
		return genderFlag;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public String getAddress() {
		return address;
	}

	public String getDesc() {
		return desc;
	}

	public String getSign() {
		return sign;
	}

	public String getStar() {
		return star;
	}

	public String getRelation() {
		return relation;
	}

	public String getTotalScore() {
		return totalScore;
	}

	public String getAvailableScore() {
		return availableScore;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPhone() {
		return phone;
	}

	public String getConsume() {
		return consume;
	}

	public String getDistance() {
		return distance;
	}

	/**
	 * 距离（米）
	 */
	public int getDistanceCal() {
		return distanceCal == null ? 0 : Integer.parseInt(distanceCal);
	}

	public float getRate() {
		return rate == null ? 0 : Float.parseFloat(rate);
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public int getUserIDInt() {
		return Integer.parseInt(userID);
	}

	/**
	 * 每次调用都按纬度、经度（度）新建 GeoPoint（微度）
	 */
	public GeoPoint getGeoPoint() {
		return new GeoPoint((int) (Double.parseDouble(latitude) * 1e6), (int) (Double.parseDouble(longitude) * 1e6));
	}
}
