/*
 * Maps a numeric device type code to a bracketed label string, and returns null for any code that
 * has no case.
 */
package com.brasavel.utils;

public class DeviceTypeUtil {

	public static String getDeviceType(int type) {
		// The switch always overwrites this starting value, because the default branch also
		// assigns, so it never reaches the return.
		String typeStr = "(CANDY1)";
		switch (type) {
		case 1:
			typeStr = "(CANDY1)";
			break;
		case 2:
			typeStr = "(K1)";
			break;
		case 3:
			typeStr = "(CANDY2)";
			break;
		case 4:
			typeStr = "(K2)";
			break;
		case 6:
			typeStr = "(K2C)";
			break;
		case 8:
			typeStr = "(K1_WIFI)";
			break;
		case 9:
			typeStr = "(CANDY2C)";
			break;
		case 11:
			typeStr = "(STUDENTCARD)";
			break;
		// Code 14 yields the same label as code 1, so the mapping cannot be reversed to recover a
		// unique code.
		case 14:
			typeStr = "(CANDY1)";
			break;
		case 15:
			typeStr = "(K5)";
			break;
		case 21:
			typeStr = "(K8C)";
			break;
		case 16:
			typeStr = "(Q50)";
			break;
		case 17:
			typeStr = "(K6)";
			break;
		case 18:
			typeStr = "(K7)";
			break;
		case 19:
			typeStr = "(K5S)";
			break;
		case 23:
			typeStr = "(K10)";
			break;
		case 24:
			typeStr = "(K7C)";
			break;
		case 25:
			typeStr = "(K7S)";
			break;
		case 26:
			typeStr = "(K6S)";
			break;
		case 34:
			typeStr = "(K10_PRO)";
			break;
		case 35:
			typeStr = "(K8W)";
			break;
		case 36:
			typeStr = "(K19)";
			break;
		case 41:
			typeStr = "(K11)";
			break;
		case 42:
			typeStr = "(K15)";
			break;
		case 43:
			typeStr = "(K6NP)";
			break;
		case 46:
			typeStr = "(S19)";
			break;
		// Unlisted codes such as 0, 5 or 7 give null, so callers must check the result before
		// using it.
		default:
			typeStr = null;
			break;
		}
		return typeStr;
	}

}
