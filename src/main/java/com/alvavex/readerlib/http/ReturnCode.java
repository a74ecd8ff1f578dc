/*
 * Translates numeric result codes into user-facing text. A static table pairs each known code with
 * a string resource id, and getMessage looks the code up and resolves that id through
 * UIUtils.getString. The static initializer fills the table once when the class loads, before any
 * getMessage call can run, and nothing in the class changes it afterwards. Server codes fall in
 * ranges such as 101–108, 500 and 61001–64415, and 0 and a few negative codes sit in the same
 * table.
 */
package com.alvavex.readerlib.http;

import android.util.SparseIntArray;

import com.alvavex.lib.util.UIUtils;
import com.alvavex.readerlib.R;

public class ReturnCode {

    /**
     * Keys are result codes and values are R.string ids; a SparseIntArray holds int-to-int pairs
     * without boxing. Because it is static, every caller reads the same instance.
     */
    private static SparseIntArray mCodeArray = new SparseIntArray();

    static {

        // Negative keys and 0 share the table with server codes, so getMessage treats them exactly
        // like any other code.
        mCodeArray.put(-3, R.string.INVALID_CHAPTER);
        mCodeArray.put(-2, R.string.NETWORK_DICONECT);
        mCodeArray.put(-1, R.string.ERROR_01);
        mCodeArray.put(0, R.string.SUCCESS);
        mCodeArray.put(101, R.string.ERROR_101);
        mCodeArray.put(102, R.string.ERROR_102);
        mCodeArray.put(103, R.string.ERROR_103);
        mCodeArray.put(104, R.string.ERROR_104);
        mCodeArray.put(105, R.string.ERROR_105);
        mCodeArray.put(106, R.string.ERROR_106);
        mCodeArray.put(107, R.string.ERROR_107);
        mCodeArray.put(108, R.string.ERROR_108);
        mCodeArray.put(500, R.string.ERROR_500);
        mCodeArray.put(61001, R.string.ERROR_61001);
        mCodeArray.put(61002, R.string.ERROR_61002);
        mCodeArray.put(61003, R.string.ERROR_61003);
        mCodeArray.put(61004, R.string.ERROR_61004);
        mCodeArray.put(61005, R.string.ERROR_61005);
        mCodeArray.put(61006, R.string.ERROR_61006);
        mCodeArray.put(61007, R.string.ERROR_61007);
        mCodeArray.put(61008, R.string.ERROR_61008);
        mCodeArray.put(61009, R.string.ERROR_61009);
        mCodeArray.put(61010, R.string.ERROR_61010);
        mCodeArray.put(61011, R.string.ERROR_61011);
        mCodeArray.put(61012, R.string.ERROR_61012);
        mCodeArray.put(61013, R.string.ERROR_61013);
        mCodeArray.put(61014, R.string.ERROR_61014);
        mCodeArray.put(61015, R.string.ERROR_61015);
        mCodeArray.put(61016, R.string.ERROR_61016);
        // 61017 and 61018 have no entry, so those codes get the missing-key result described at
        // getMessage.
        mCodeArray.put(61019, R.string.ERROR_61019);
        mCodeArray.put(61020, R.string.ERROR_61020);
        mCodeArray.put(61021, R.string.ERROR_61021);
        mCodeArray.put(61022, R.string.ERROR_61022);
        mCodeArray.put(61023, R.string.ERROR_61023);
        mCodeArray.put(61024, R.string.ERROR_61024);
        mCodeArray.put(61025, R.string.ERROR_61025);

        mCodeArray.put(61026, R.string.ERROR_61026);
        mCodeArray.put(61027, R.string.ERROR_61027);
        mCodeArray.put(61028, R.string.ERROR_61028);
        mCodeArray.put(61029, R.string.ERROR_61029);
        mCodeArray.put(61030, R.string.ERROR_61030);
        mCodeArray.put(61031, R.string.ERROR_61031);
        mCodeArray.put(61032, R.string.ERROR_61032);
        mCodeArray.put(61033, R.string.ERROR_61033);
        mCodeArray.put(61034, R.string.ERROR_61034);
        mCodeArray.put(61035, R.string.ERROR_61035);
        mCodeArray.put(61036, R.string.ERROR_61036);
        mCodeArray.put(61037, R.string.ERROR_61037);
        mCodeArray.put(61038, R.string.ERROR_61038);
        mCodeArray.put(61039, R.string.ERROR_61039);
        mCodeArray.put(61040, R.string.ERROR_61040);

        // The 622xx group runs from 62201 to 62210 and then jumps to a single 62999 entry.
        mCodeArray.put(62201, R.string.ERROR_62201);
        mCodeArray.put(62202, R.string.ERROR_62202);
        mCodeArray.put(62203, R.string.ERROR_62203);
        mCodeArray.put(62204, R.string.ERROR_62204);
        mCodeArray.put(62205, R.string.ERROR_62205);
        mCodeArray.put(62206, R.string.ERROR_62206);
        mCodeArray.put(62207, R.string.ERROR_62207);
        mCodeArray.put(62208, R.string.ERROR_62208);
        mCodeArray.put(62209, R.string.ERROR_62209);
        mCodeArray.put(62210, R.string.ERROR_62210);
        mCodeArray.put(62999, R.string.ERROR_62999);

        mCodeArray.put(63001, R.string.ERROR_63001);
        mCodeArray.put(63002, R.string.ERROR_63002);
        mCodeArray.put(63003, R.string.ERROR_63003);
        mCodeArray.put(63004, R.string.ERROR_63004);
        mCodeArray.put(63005, R.string.ERROR_63005);
        mCodeArray.put(63006, R.string.ERROR_63006);
        mCodeArray.put(63007, R.string.ERROR_63007);
        mCodeArray.put(63008, R.string.ERROR_63008);

        mCodeArray.put(64001, R.string.ERROR_64001);
        mCodeArray.put(64002, R.string.ERROR_64002);
        mCodeArray.put(64003, R.string.ERROR_64003);
        mCodeArray.put(64004, R.string.ERROR_64004);
        mCodeArray.put(64005, R.string.ERROR_64005);
        mCodeArray.put(64006, R.string.ERROR_64006);
        mCodeArray.put(64007, R.string.ERROR_64007);
        mCodeArray.put(64008, R.string.ERROR_64008);
        mCodeArray.put(64009, R.string.ERROR_64009);
        mCodeArray.put(64010, R.string.ERROR_64010);
        mCodeArray.put(64011, R.string.ERROR_64011);
        mCodeArray.put(64012, R.string.ERROR_64012);
        // After 64012 the keys jump to 64409 and then 64412–64415, so 64410 and 64411 are not
        // mapped.
        mCodeArray.put(64409, R.string.ERROR_64409);
        mCodeArray.put(64412, R.string.ERROR_64412);
        mCodeArray.put(64413, R.string.ERROR_64413);
        mCodeArray.put(64414, R.string.ERROR_64414);
        mCodeArray.put(64415, R.string.ERROR_64415);
    }

    /**
     * Returns the text for a code by reading its resource id and resolving it. For example,
     * getMessage(500) reads R.string.ERROR_500 and returns that string. No range check is made, so
     * any int is accepted.
     */
    public static String getMessage(int code) {
        // SparseIntArray.get returns 0 for a key with no mapping, so an unknown code such as 999
        // passes 0 on to UIUtils.getString.
        int resMsg = mCodeArray.get(code);
        return UIUtils.getString(resMsg);
    }
}
