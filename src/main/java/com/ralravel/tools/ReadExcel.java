/*
 * Reads the first sheet of an Excel workbook through JExcelApi and returns a StringRes per data
 * row, taking name and value from two zero-based column indexes; setInputFile must be called
 * before read.
 */
package com.ralravel.tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

public class ReadExcel {

	private String inputFile;

	public void setInputFile(String inputFile) {
		this.inputFile = inputFile;
	}

	public List<StringRes> read(final int nameCol, final int valueCol)
			throws Exception {
		File inputWorkbook = new File(inputFile);
		List<StringRes> list = new ArrayList<StringRes>();
		Workbook w = null;
		try {
			w = Workbook.getWorkbook(inputWorkbook);
			// Get the first sheet
			Sheet sheet = w.getSheet(0);

			int rowNum = sheet.getRows();
			int colNum = sheet.getColumns();
			// Throws when either column index is beyond the sheet width.
			if (colNum <= nameCol || colNum <= valueCol) {
				throw new Exception("Input wrong!");
			}

			// skip the header row
			for (int i = 1; i < rowNum; i++) {
				Cell cellName = sheet.getCell(nameCol, i);
				Cell cellValue = sheet.getCell(valueCol, i);
				StringRes res = new StringRes();
				res.name = cellName.getContents();
				res.value = cellValue.getContents();

				// Rows with an empty name cell are dropped; an empty value is kept.
				if (res.name != null && res.name.length() > 0) {
					list.add(res);
				}
			}

		} finally {
			if (w != null) {
				w.close();
			}
		}
		return list;
	}
}
