/*
 * Builds one FAQ entry from a JSON object, reading its category, question, answer and sort order,
 * and exposes these through plain getters and setters.
 */
package com.dalratix.mobile.outboards.data.model;

import android.text.Html;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A FAQ represents an entry of the FAQ JSON result.
 * 
 */
public class FAQ implements Serializable {

	private static final long serialVersionUID = 1L;
	private String categoryName;
	private String question;
	private String answer;
	private int sort;

	public FAQ(JSONObject jsonObject) {
		try {
			// A missing CategoryName leaves the entry under "Other".
			categoryName = "Other";
			if (jsonObject.has("CategoryName")) {
				categoryName = jsonObject.getString("CategoryName");
			}
			if (jsonObject.has("Answer")) {
				// Html.fromHtml(...).toString() strips markup and decodes entities, so "<b>Oil</b>
				// &amp; fuel" becomes "Oil & fuel".
				answer = Html.fromHtml(jsonObject.getString("Answer"))
						.toString();
			}
			if (jsonObject.has("Question")) {
				question = Html.fromHtml(jsonObject.getString("Question"))
						.toString();
			}
			if (jsonObject.has("Sort")) {
				// Sort is read as a string and then converted, so both 3 and "3" in the JSON give
				// 3; when absent, sort stays 0.
				sort = Integer.valueOf(jsonObject.getString("Sort"));
			}
		} catch (JSONException e) {
		}
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getSort() {
		return sort;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getQuestion() {
		return question;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getAnswer() {
		return answer;
	}
}
