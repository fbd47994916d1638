/*
 * Declares an empty final class with no fields or methods.
 */
package com.solraren.client;

public final class ClientResources {
}
