package petter.eclipse.documentspy;

import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in's activator: its shared instance, the bundle context it was started with, and the
 * secondary ids for new snapshot views. Its preference store is the inherited one.
 */
public class Activator extends AbstractUIPlugin {

	private static Activator plugin;

	private BundleContext context;

	private final AtomicInteger viewCount = new AtomicInteger();

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		this.context = context;
		// Set only after super.start returns, so getDefault is null until start has finished and
		// again after stop.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		this.context = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	public BundleContext getContext() {
		return context;
	}

	/**
	 * A secondary view id not handed out before in this run (secondary ids may not hold ':').
	 */
	public String getUniqueViewId() {
		// The first call gives "view1", then "view2" and so on; the atomic counter keeps ids
		// distinct across threads and starts again with each new activator instance.
		return "view" + viewCount.incrementAndGet();
	}
}
