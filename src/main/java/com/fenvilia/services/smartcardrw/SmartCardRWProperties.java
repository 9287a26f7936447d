package com.fenvilia.services.smartcardrw;

import com.fenvilia.services.CommonProperties;

/**
 * Smart card reader/writer state. No service of this kind is part of this library; the type is
 * what the printer models hold.
 */
public class SmartCardRWProperties extends CommonProperties {
}
