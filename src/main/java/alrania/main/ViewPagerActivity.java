/*
 * An empty Activity subclass with no behaviour of its own.
 */
package alrania.main;

import android.app.Activity;

public class ViewPagerActivity   extends Activity
{
}
