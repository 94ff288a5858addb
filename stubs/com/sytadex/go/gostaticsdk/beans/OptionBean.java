// Stand-in for the maker's statistics SDK (gostaticsdk): an upload option.
package com.sytadex.go.gostaticsdk.beans;

public class OptionBean {
	public final int option;
	public final boolean value;

	public OptionBean(int option, boolean value) {
		this.option = option;
		this.value = value;
	}
}
