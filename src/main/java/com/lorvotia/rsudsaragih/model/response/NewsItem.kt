/*
 * One entry of the news and newsHome replies; each of its four upper-case keys fills a nullable
 * string.
 */
package com.lorvotia.rsudsaragih.model.response

import com.google.gson.annotations.SerializedName

data class NewsItem(

	@field:SerializedName("JUDUL")
	val JUDUL: String? = null,

	@field:SerializedName("BERITA")
	val BERITA: String? = null,

	@field:SerializedName("FOTO")
	val FOTO: String? = null,

	@field:SerializedName("CREATED_AT")
	val CREATEDAT: String? = null
)
