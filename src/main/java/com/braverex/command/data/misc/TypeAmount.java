package com.braverex.command.data.misc;

/**
 * NONE marks a command without an amount word and is the default in AmountData.
 */
public enum TypeAmount {
    // Tất cả. Ví dụ: Tắt tất cả đèn ở phòng khách
    ALL,

    // Một vài. Ví dụ: Tắt một vài đèn ở phòng khách
    SOME,

    // Chỉ. Ví dụ: Tắt chỉ đèn ở phòng khách
    ONLY,

    // Không có
    NONE
}
