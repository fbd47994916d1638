package com.obletec.bplusc.bookshelf.monthly;

/**
 * Declares an empty package-private class with no members.
 */
class MonthlyStub {
}
