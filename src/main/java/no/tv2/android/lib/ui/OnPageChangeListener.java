/*
 * Receives callbacks from a Pager when its page count or current page changes.
 */
package no.tv2.android.lib.ui;

public interface OnPageChangeListener {
	public void onPageCountChange(Pager p);

	public void onPageChange(Pager p);
}
