/*
 * Couples scrolling of the add-city list to the collapsing owner header and to the switch into
 * search results. The scroll state sets mSearchInProgress, which is true only when the list is
 * idle. Each scroll recomputes the offset. With a large header, the header slides up as far as
 * mHeaderOffset, a 0 to 1 transition drives the fades, and a full collapse or an idle list in
 * search mode swaps in the results and raises the keyboard. Otherwise the header is laid out
 * shifted up by the offset, at most 9/4 of mHeaderBottomHeight.
 */
package com.dradenix.tcl.activity.main;

import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

class SearchScrollListener implements OnScrollListener {

    final AddCityFragment fragment;

    SearchScrollListener(AddCityFragment st) {
        fragment = st;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_FLING:
                fragment.mSearchInProgress = false;
                break;
            case OnScrollListener.SCROLL_STATE_IDLE:
                fragment.mSearchInProgress = true;
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                fragment.mSearchInProgress = false;
                break;
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

        fragment.mScrollOffset = fragment.getListScrollOffset();
        if (fragment.mHasLargeHeader) {
            if (fragment.mListExpanded) {

                // The translation follows the scroll but never goes below mHeaderOffset, so with
                // mHeaderOffset -200 and an offset of 50 the translation is -50 and the transition
                // below is 0.25.
                fragment.mOwnerHeader.setTranslationY(Math.max(-fragment.mScrollOffset, fragment.mHeaderOffset));

                float transitionPosition = AddCityFragment.clamp(fragment.mOwnerHeader.getTranslationY() / fragment.mHeaderOffset, 0f, 1f);
                fragment.applyHeaderTransition(fragment.mSearchCityLayout, fragment.mOwnerMessageIcon, fragment.mInterpolator.getInterpolation(transitionPosition));
                //title
                fragment.mSearchTitleLayout.setAlpha(AddCityFragment.clamp(5 * (1 - transitionPosition) - 4, 0f, 1f));

                //pic
                fragment.mSearchPicContent.setAlpha(AddCityFragment.clamp(5 * (1 - transitionPosition) - 4, 0f, 1f));

                // The title and caption fade is 5 * (1 - t) - 4, clamped: t of 0 gives alpha 1,
                // 0.1 gives 0.5, and 0.2 or more gives 0. The title stays clickable only while
                // that alpha is above 0.
                if (AddCityFragment.clamp(5 * (1 - transitionPosition) - 4, 0f, 1f) > 0) {
                    if (!fragment.mSearchTitleLayout.isClickable()) {
                        fragment.mSearchTitleLayout.setClickable(true);
                    }
                } else {
                    if (fragment.mSearchTitleLayout.isClickable()) {
                        fragment.mSearchTitleLayout.setClickable(false);
                    }
                }

                // Outside normal mode the switch happens at full collapse, or in search mode once
                // the list is idle. Setting mListExpanded to false stops this block from running
                // again.
                if (!fragment.mNormalMode && (transitionPosition == 1f || (fragment.mSearchMode && fragment.mSearchInProgress))) {
                    fragment.mListExpanded = false;
                    fragment.mSearchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    fragment.mCityListView.setVisibility(View.GONE);
                    fragment.mSearchResultListView.setVisibility(View.VISIBLE);
                    fragment.mSearchResultAdapter.notifyDataSetChanged();
                    fragment.mInputMethodManager.showSoftInput(fragment.mSearchEdit, InputMethodManager.SHOW_FORCED);
                }

            }
        } else {
            // Moves the header by layout rather than translation: with mHeaderBottomHeight 80 the
            // top can go no higher than -9 * 80 / 4 = -180.
            fragment.mOwnerHeader.layout(0, Math.max(-fragment.mScrollOffset, -9 * fragment.mHeaderBottomHeight / 4),
                    fragment.mOwnerHeader.getWidth(), fragment.mOwnerHeader.getHeight() + Math.max(-fragment.mScrollOffset, -9 * fragment.mHeaderBottomHeight / 4));
        }
    }
}
