/*
 * Result actions for a scanned ISBN. Each offered button runs a product search, book search,
 * book-contents search or custom-URL search on the ISBN taken from the parsed result, using
 * inherited helpers.
 */
package com.ralvivan;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ISBNParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.ralvivan.cherry.R;

public final class IsbnSearchActions extends SpeedTestAction
{

	/**
	 * Array order defines the button indexes handled in onButtonClick. The custom search must stay
	 * last, so that dropping one from the count hides only that button.
	 */
	private static final int[] stringIds = {R.string.button_product_search, R.string.button_book_search, R.string.button_search_book_contents, R.string.button_custom_product_search};

	public IsbnSearchActions(Activity activity, ParsedResult parsedResult, Result rawResult)
	{
		super(activity, parsedResult, rawResult);
	}

	@Override
	public int getButtonCount()
	{
		// the custom search button is only offered when a custom search is configured
		return hasCustomSearch() ? stringIds.length : stringIds.length - 1;
	}

	@Override
	public int getButtonLabel(int index)
	{
		return stringIds[index];
	}

	@Override
	public int getTitleRes()
	{
		return R.string.result_isbn;
	}

	@Override
	public void onButtonClick(int index)
	{
		// The cast assumes this action was created with an ISBNParsedResult. Indexes outside 0..3
		// do nothing.
		ISBNParsedResult isbnResult = (ISBNParsedResult) getParsedResult();
		switch (index)
		{
			case 0:
				searchProduct(isbnResult.getISBN());
				break;
			case 1:
				searchBook(isbnResult.getISBN());
				break;
			case 2:
				searchBookContents(isbnResult.getISBN());
				break;
			case 3:
				openUrl(buildCustomSearchUrl(isbnResult.getISBN()));
				break;
		}
	}

}
