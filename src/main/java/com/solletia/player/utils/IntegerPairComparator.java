/*
 * Orders Pairs by their Integer first value, ascending, and ignores second, so Collections.sort
 * keeps equal keys in input order.
 */
package com.solletia.player.utils;

import android.util.Pair;

import java.util.Comparator;

final class IntegerPairComparator implements Comparator {

	@Override
	public final int compare(Object object1, Object object2) {
		Pair pair1 = (Pair<Integer, String>) object1;
		Pair pair2 = (Pair<Integer, String>) object2;
		return ((Integer) pair1.first > (Integer) pair2.first ? 1
				: ((Integer) pair1.first < (Integer) pair2.first ? -1 : 0));
	}
}
