package no.tv2.android.lib.ui;

/**
 * A view that shows its content one page at a time; OnPageChangeListener is told of its changes.
 */
public interface Pager {
}
