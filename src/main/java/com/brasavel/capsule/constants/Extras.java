/*
 * Shared constants: two request codes for taking a chat photo and selecting a chat picture, and
 * two string values tied to the chat fragment and chat picture selection.
 */
package com.brasavel.capsule.constants;

public class Extras {
    public static final int REQUEST_CHAT_TAKE_PHOTO = 202;
    public static final int REQUEST_CHAT_SELECT_PICTURE = 203;
    public static final String FORM_CHAT_FRAGMENT = "from_chat_fragment";
    public static final String FORM_CHAT_SELECT_PICTURE = "from_chat_select_picture";
}
