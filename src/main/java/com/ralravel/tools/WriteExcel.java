package com.ralravel.tools;

import java.io.File;
import java.io.IOException;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Writes StringRes entries to the first sheet of an XLS workbook: a header row, then the name in
 * column 0 and the value in column 1 of one row per entry, as ReadExcel reads them back.
 */
public class WriteExcel {

	private String outputFile;

	public void setOutputFile(String outputFile) {
		this.outputFile = outputFile;
	}

	public void write(List<StringRes> list) throws IOException, WriteException {
		WritableWorkbook workbook = Workbook.createWorkbook(new File(outputFile));
		WritableSheet sheet = workbook.createSheet("strings", 0);
		sheet.addCell(new Label(0, 0, "name"));
		sheet.addCell(new Label(1, 0, "value"));
		for (int i = 0; i < list.size(); i++) {
			StringRes res = list.get(i);
			sheet.addCell(new Label(0, i + 1, res.name));
			if (res.value != null) {
				sheet.addCell(new Label(1, i + 1, res.value));
			}
		}
		workbook.write();
		workbook.close();
	}
}
