/*
 * Builds random display strings by drawing entries from fixed string tables and joining them. The
 * tables are filled once, when the class is initialised, from Hf8d9d0c8._se_v1 calls; the surname
 * table is made by splitting one string in a static block. getName picks one of two join patterns
 * by coin flip: a header entry plus a food entry, or a surname entry plus a food entry.
 * getAdminName and getRandomString add fixed text to a random pick or to random characters. After
 * initialisation no method writes shared state, because each draw uses a Random made by getRandom.
 */
package im.nbbogspkvh.ui.utils;

import apkmanager.stringen.v1.Hf8d9d0c8;

import java.util.Random;

/**
 * Only static members are shown, so callers use the class without an instance. Every static
 * initializer below runs once, in textual order, on first use of the class; if any _se_v1 call
 * throws there, class initialisation fails and the class cannot be used.
 */
public class NameUtil {
	/**
	 * Table of first parts, shared by getAdminName and getNickName. Each entry is the interned
	 * result of its own _se_v1 call, so equal strings share one instance. Its length is the bound
	 * passed to nextInt, so adding or removing entries changes the range of indexes with no other
	 * edit. The array is final and private, and no method writes to it.
	 */
	private final static String[] headerNameArray = { Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern() };

	/**
	 * Table of second parts, used by getNickName and getTwoSurname. It is built the same way as
	 * headerNameArray, and its length is the bound for the food index in both methods. Both
	 * methods append the pick directly with no separator, so any spacing between the two halves
	 * has to be part of the stored strings.
	 */
	private final static String[] foodNameArray = { Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
			Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern() };

	/**
	 * Source text for surnameArray. It is read only once, by the static block, because the
	 * initializer on this line runs before that block. The field is not final, so code in the same
	 * package could reassign it, but a later assignment does not update surnameArray.
	 */
	static String surname = Hf8d9d0c8._se_v1("").intern();
	/**
	 * Starts as an empty array and is replaced in the static block before any method can run.
	 * getTwoSurname uses its length as a nextInt bound, so it must hold at least one element.
	 * Random.nextInt throws IllegalArgumentException for a bound of zero.
	 */
	static String[] surnameArray = new String[0];
	static {
		// String.split treats the separator as a regular expression, not as plain text, and drops
		// trailing empty strings from the result. A separator containing characters such as a dot
		// or a bar would therefore split differently than a literal match would.
		surnameArray = surname.split(Hf8d9d0c8._se_v1("").intern());
	}

	/**
	 * Returns one random entry of headerNameArray followed by a fixed suffix from _se_v1. Unlike
	 * getName, this method never uses foodNameArray or surnameArray.
	 */
	public static String getAdminName() {
		// nextInt(length) yields 0 to length minus 1, so the index is always in range. For
		// example, with 10 entries the index is 0 through 9, each equally likely.
		int index = getRandom().nextInt(headerNameArray.length);
		// The suffix is appended with plain concatenation, so the result is the entry's text
		// immediately followed by the suffix's text.
		return headerNameArray[index] + Hf8d9d0c8._se_v1("").intern();
	}

	/**
	 * Chooses between the two join patterns with equal odds, so over many calls about half the
	 * names come from getNickName and half from getTwoSurname.
	 */
	public static String getName() {
		// nextInt(2) returns 0 or 1. A fresh Random is made for this draw, separate from the ones
		// used inside the chosen builder.
		int id = getRandom().nextInt(2);
		// A 0 picks getNickName (header plus food); a 1 picks getTwoSurname (surname plus food).
		return id == 0 ? getNickName() : getTwoSurname();
	}

	/**
	 * Joins a random headerNameArray entry to a random foodNameArray entry. The two indexes come
	 * from two separate Random instances, so they are drawn independently, and every pair of
	 * entries can occur.
	 */
	private static String getNickName() {
		int index = getRandom().nextInt(headerNameArray.length);
		int foodIndex = getRandom().nextInt(foodNameArray.length);
		// The two parts are joined with no separator. With header entry at index 3 and food entry
		// at index 7, the result is headerNameArray[3] followed directly by foodNameArray[7].
		return headerNameArray[index] + foodNameArray[foodIndex];
	}

	/**
	 * Public, so callers outside this class can use it too. Each call gets its own Random.
	 */
	public static Random getRandom() {
		// A new Random made with the no-argument constructor is seeded differently on each
		// construction. Draws therefore do not share a sequence across calls, and no instance is
		// shared between threads.
		return new Random();
	}

	/**
	 * Returns a fixed prefix from _se_v1 followed by exactly maxLength characters, each drawn from
	 * the first 62 characters of base. Despite the name, the count is exact, not an upper limit.
	 * With maxLength 0 or any negative value the loop does not run, and the result is the prefix
	 * alone.
	 */
	public static String getRandomString(int maxLength) {
		// Character pool for the loop. It must be at least 62 characters long, because indexes up
		// to 61 are read; a shorter string makes charAt throw StringIndexOutOfBoundsException.
		// Characters past index 61 are never chosen.
		String base = Hf8d9d0c8._se_v1("").intern();
		// One Random serves every draw in this call, unlike the other methods, which call
		// getRandom once per draw.
		Random randomGenerator = new Random();
		// StringBuffer collects the characters; its methods are synchronized, which has no effect
		// here because the buffer never leaves this method.
		StringBuffer buffer = new StringBuffer();
		// Runs maxLength times and appends one character per pass. For maxLength 4, four
		// characters are appended, so the final length is the prefix length plus 4.
		for (int i = 0; i < maxLength; i++) {
			// Draws an index from 0 to 61 inclusive, each equally likely. The bound is fixed and
			// is not taken from base.length().
			int number = randomGenerator.nextInt(62);
			// For example, draws of 5, 61 and 0 append base.charAt(5), base.charAt(61) and
			// base.charAt(0), in that order.
			buffer.append(base.charAt(number));
		}
		// The prefix comes before the random characters.
		return Hf8d9d0c8._se_v1("").intern() + buffer.toString();
	}

	/**
	 * Same pattern as getNickName, but the first part comes from surnameArray. It depends on the
	 * static block having filled that array with at least one element, which holds once class
	 * initialisation has completed.
	 */
	private static String getTwoSurname() {
		// The bound comes from the split result, not from the surname string. Each piece produced
		// by the split is equally likely to be chosen, whatever its length.
		int index = getRandom().nextInt(surnameArray.length);
		int foodIndex = getRandom().nextInt(foodNameArray.length);
		// Joined with no separator. With surname index 2 and food index 0, the result is
		// surnameArray[2] immediately followed by foodNameArray[0].
		return surnameArray[index] + foodNameArray[foodIndex];
	}

	public static void main(String[] args) {
		for (int i = 0; i < 100; i++) {
		}
	}
}
