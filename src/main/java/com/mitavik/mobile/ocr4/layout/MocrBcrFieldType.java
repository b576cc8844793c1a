package com.mitavik.mobile.ocr4.layout;

/**
 * Kinds of business card fields.
 */
public enum MocrBcrFieldType {
    Name, Company, Job, Phone, Mobile, Fax, Email, Web, Address, Text
}
