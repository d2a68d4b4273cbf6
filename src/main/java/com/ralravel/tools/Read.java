package com.ralravel.tools;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jxl.Cell;
import jxl.Workbook;

/**
 * Reads the first sheet of an XLS workbook into a map from id to value, the two columns named by
 * their header cells.
 */
public class Read {

	private String inputFile;

	public void setInputFile(String inputFile) {
		this.inputFile = inputFile;
	}

	/**
	 * The column keys are compared with the header cells ignoring case, as list-feed keys are the
	 * lower-cased headers.
	 */
	public Map<String, String> readExcel(String idCol, String valueCol)
			throws Exception {
		Workbook w = Workbook.getWorkbook(new File(inputFile));
		Cell[] header = w.getSheet(0).getRow(0);
		w.close();

		ReadExcel readExcel = new ReadExcel();
		readExcel.setInputFile(inputFile);
		Map<String, String> map = new HashMap<String, String>();
		for (StringRes res : readExcel.read(column(header, idCol),
				column(header, valueCol))) {
			map.put(res.name, res.value);
		}
		return map;
	}

	private static int column(Cell[] header, String key) throws Exception {
		for (int i = 0; i < header.length; i++) {
			if (header[i].getContents().equalsIgnoreCase(key)) {
				return i;
			}
		}
		throw new Exception("Column not found: " + key);
	}
}
