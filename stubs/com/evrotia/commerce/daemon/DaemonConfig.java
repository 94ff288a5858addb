// Stand-in for the maker's keep-alive (daemon) library: the two processes to keep alive, each with
// its service and receiver.
package com.evrotia.commerce.daemon;

public class DaemonConfig {
	public final Builder first;
	public final Builder second;
	private boolean mEnabled;

	public DaemonConfig(Builder first, Builder second) {
		this.first = first;
		this.second = second;
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public static class Builder {
		public final String processName;
		public final String serviceName;
		public final String receiverName;

		public Builder(String processName, String serviceName, String receiverName) {
			this.processName = processName;
			this.serviceName = serviceName;
			this.receiverName = receiverName;
		}
	}
}
