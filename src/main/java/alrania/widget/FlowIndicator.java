/*
 * Indicator attached to a ViewFlow that hears its view switches and scroll offsets.
 */
package alrania.widget;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	void setViewFlow(ViewFlow view);
	
	void onScrolled(int h, int v, int oldh, int oldv);
}
