package no.tv2.android.lib.beans;

/**
 * One analytics event: category, action, label and value.
 */
public class PageEvent {

	public String category;
	public String action;
	public String label;
	public int value;

	public PageEvent(String category, String action, String label, int value) {
		this.category = category;
		this.action = action;
		this.label = label;
		this.value = value;
	}
}
