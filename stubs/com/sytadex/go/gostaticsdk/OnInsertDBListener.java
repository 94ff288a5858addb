// Stand-in for the maker's statistics SDK (gostaticsdk): the listener type of uploadStaticData.
package com.sytadex.go.gostaticsdk;

public interface OnInsertDBListener {
}
