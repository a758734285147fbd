package com.elbelix.themechange.changer.pay.model;

/**
 * Marks a payment model class whose fields are written as JSON by name, so they keep their names.
 */
public interface PayEscapeProguard {
}
