/*
 * Declares an empty package-private class with no members.
 */
package com.obletec.bplusc.bookshelf;

class BookShelfPlaceholder
{
}
