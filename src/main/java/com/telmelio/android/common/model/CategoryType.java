/*
 * A game category built from JSON for list pages and moved between screens as a Parcelable. The
 * JSON path and the parcel path each fill the same three fields.
 */
package com.telmelio.android.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A game category. Parcelable so it can be handed to the category screen.
 */
public class CategoryType implements BeanInterface, Parcelable {

	private String id;

	private String name;

	/**
	 * 分类图标地址
	 */
	private String icon;

	@Override
	public Object getItemBean(JSONObject jsonObject) {
		// A null item yields null, which PageBean drops from the list.
		if (jsonObject == null) {
			return null;
		}
		// A new instance is built each time, so the receiver only acts as a factory and its own
		// fields stay untouched.
		CategoryType item = new CategoryType();
		// optString gives "" for a missing key, so after parsing these fields are never null.
		item.id = jsonObject.optString("id");
		item.name = jsonObject.optString("name");
		item.icon = jsonObject.optString("icon");
		return item;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special contents are flagged.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order id, name, icon must match the read order in createFromParcel, or the
		// fields come back swapped.
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(icon);
	}

	public static final Parcelable.Creator<CategoryType> CREATOR = new Parcelable.Creator<CategoryType>() {

		@Override
		public CategoryType createFromParcel(Parcel source) {
			CategoryType item = new CategoryType();
			item.id = source.readString();
			item.name = source.readString();
			item.icon = source.readString();
			return item;
		}

		@Override
		public CategoryType[] newArray(int size) {
			return new CategoryType[size];
		}
	};

}
