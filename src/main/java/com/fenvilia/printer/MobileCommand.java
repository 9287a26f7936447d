package com.fenvilia.printer;

/**
 * Command bytes of the mobile printers. The memory switch commands are ESC/POS (GS ( E); the
 * others are the printer's own.
 */
public interface MobileCommand {
    // GS ( E fn=1 "IN": enter the user setting mode
    byte[] MEMORY_SWITCH_START_SETTING = {0x1D, 0x28, 0x45, 0x03, 0x00, 0x01, 0x49, 0x4E};
    // GS ( E fn=3, followed by the switch number and its 8 values
    byte[] MEMORY_SWITCH_CHANGE = {0x1D, 0x28, 0x45, 0x0A, 0x00, 0x03};
    // GS ( E fn=2 "OUT": end the user setting mode
    byte[] MEMORY_SWITCH_TERMINATE_SETTING = {0x1D, 0x28, 0x45, 0x04, 0x00, 0x02, 0x4F, 0x55, 0x54};

    // Replies to GS I 98: this header, the battery level, 0x00
    byte[] BATTERY_STATUS_RESPONSE_HEADER = {0x37, 0x42};

    // Print head temperature: 8 reply bytes, the value first (low byte, high byte)
    byte[] TPH_TEMPERATURE = {0x1D, 0x49, 0x74};
    // Print head temperature in detail: 0x37 0x47, the text, 0x00
    byte[] TPH_TEMPERATURE_DETAIL = {0x1D, 0x49, 0x75};

    // Card reader setting queries (GS ( M fn); their replies go to the card reader service
    byte[] MSR_TRANSMIT_MSR_SETTING_VALUE = {0x1D, 0x28, 0x4D, 0x01, 0x00, 0x01};
    byte[] MSR_GET_ENCRYPTION_MODE = {0x1D, 0x28, 0x4D, 0x01, 0x00, 0x02};
    byte[] MSR_GET_SENTINEL_MODE = {0x1D, 0x28, 0x4D, 0x01, 0x00, 0x03};
    byte[] MSR_GET_SENTINEL_VALUE = {0x1D, 0x28, 0x4D, 0x01, 0x00, 0x04};

    // A card read without sentinels: one of these headers (its digit is the tracks read), the
    // tracks separated by 0x1C, then MSR_NORMAL_END
    byte[] MSR_NORMAL_TRACK_1_HEADER = {0x02, 0x4D, 0x53, 0x52, 0x31};
    byte[] MSR_NORMAL_TRACK_2_HEADER = {0x02, 0x4D, 0x53, 0x52, 0x32};
    byte[] MSR_NORMAL_TRACK_3_HEADER = {0x02, 0x4D, 0x53, 0x52, 0x34};
    byte[] MSR_NORMAL_TRACK_1_2_HEADER = {0x02, 0x4D, 0x53, 0x52, 0x33, 0x02};
    byte[] MSR_NORMAL_TRACK_2_3_HEADER = {0x02, 0x4D, 0x53, 0x52, 0x36, 0x02};
    byte[] MSR_NORMAL_TRACK_1_2_3_HEADER = {0x02, 0x4D, 0x53, 0x52, 0x37, 0x02};
    byte[] MSR_NORMAL_END = {0x03};
}
