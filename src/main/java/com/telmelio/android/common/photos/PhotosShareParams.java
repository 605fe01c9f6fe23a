/*
 * Carries the inputs photosShare needs: the context, the photo item, its position within a set of
 * a given size, an optional catalog id and title for the shared title, and the analytics name used
 * on resume. Every setter returns this, so the object can be built in one chained expression.
 */
package com.telmelio.android.common.photos;

import android.content.Context;

import com.telmelio.android.common.model.ScreenShot;

public class PhotosShareParams
{
	public Context context;

	public ScreenShot item;

	public int size;
	/**
	 * Zero-based; the share text shows position + 1 out of size.
	 */
	public int position;

	/* 可以为空 */
	public String catalogId;

	/* 如果不为空且catalogId为空，分享时使用此参数 */
	private String title;

	/**
	 * When null, the share listener skips the Mofang resume call.
	 */
	private String moFangResumeName;

	public Context getContext()
	{
		return context;
	}

	public PhotosShareParams setContext(Context context)
	{
		this.context = context;
		return this;
	}

	public int getPosition()
	{
		return position;
	}

	public PhotosShareParams setPosition(int position)
	{
		this.position = position;
		return this;
	}

	public ScreenShot getItem()
	{
		return item;
	}

	public PhotosShareParams setItem(ScreenShot item)
	{
		this.item = item;
		return this;
	}

	public int getSize()
	{
		return size;
	}

	public PhotosShareParams setSize(int size)
	{
		this.size = size;
		return this;
	}

	public String getCatalogId()
	{
		return catalogId;
	}

	public PhotosShareParams setCatalogId(String catalogId)
	{
		this.catalogId = catalogId;
		return this;
	}

	public String getTitle()
	{
		return title;
	}

	public PhotosShareParams setTitle(String title)
	{
		this.title = title;
		return this;
	}

	public String getMoFangResumeName()
	{
		return moFangResumeName;
	}

	public PhotosShareParams setMoFangResumeName(String moFangResumeName)
	{
		this.moFangResumeName = moFangResumeName;
		return this;
	}

}
