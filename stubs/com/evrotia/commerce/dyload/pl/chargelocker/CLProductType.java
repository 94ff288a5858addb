// Stand-in for the maker's charge-locker plugin SDK, which no registry serves: the products it knows.
package com.evrotia.commerce.dyload.pl.chargelocker;

public enum CLProductType {
	GOToucher
}
