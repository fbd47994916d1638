/*
 * Builds the single MonthlyCache instance, which reads the monthly file when it is constructed.
 */
package com.obletec.bplusc.bookshelf.monthly;

class MonthlyCacheHolder {
	static final MonthlyCache instance = new MonthlyCache();
}
