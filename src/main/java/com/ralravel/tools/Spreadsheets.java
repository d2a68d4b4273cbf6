/*
 * Signs in to Google Spreadsheets with an account name and password, prints the title and id of
 * one spreadsheet and of each of its worksheets, then prints the "id" and "vn" cells of every row
 * in the first worksheet. It only reads, writes nothing back, and lets any failure propagate out
 * of main.
 */
package com.ralravel.tools;

import com.google.gdata.client.spreadsheet.SpreadsheetService;
import com.google.gdata.data.spreadsheet.CustomElementCollection;
import com.google.gdata.data.spreadsheet.ListEntry;
import com.google.gdata.data.spreadsheet.ListFeed;
import com.google.gdata.data.spreadsheet.SpreadsheetEntry;
import com.google.gdata.data.spreadsheet.WorksheetEntry;
import com.google.gdata.util.AuthenticationException;
import com.google.gdata.util.ServiceException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class Spreadsheets {

	public static void main(String[] args) throws AuthenticationException,
			MalformedURLException, IOException, ServiceException {

		String USERNAME = "sheet.user@mail.example";
        String PASSWORD = "YOUR_PASSWORD";
        
        SpreadsheetService service =
        		new SpreadsheetService("MySpreadsheetIntegration-v1");
      	// Account-and-password login, unlike the OAuth2 credential used by
      	// ImportExcelToSpreadsheests.
      	service.setUserCredentials(USERNAME, PASSWORD);

      	SpreadsheetEntry spreadsheet =
      		service.getEntry(new URL("https://spreadsheets.google.com/feeds/spreadsheets/YOUR_SPREADSHEET_KEY"), SpreadsheetEntry.class);
      	System.out.println(spreadsheet.getTitle().getPlainText());
      	System.out.println(spreadsheet.getId());
      	
      	// Lists every worksheet, while only index 0 is read below.
      	for (WorksheetEntry sheet : spreadsheet.getWorksheets()) {
      		System.out.println(sheet.getTitle().getPlainText());
      		System.out.println(sheet.getId());
      	}

      	// Get the first worksheet of the spreadsheet.
  		WorksheetEntry sheet = spreadsheet.getWorksheets().get(0);

  		ListFeed listFeed = service.getFeed(sheet.getListFeedUrl(), ListFeed.class);
  		// Each list-feed entry is one data row, and its cells are fetched by column name.
  		for (ListEntry entry : listFeed.getEntries()) {
  			CustomElementCollection elements = entry.getCustomElements();

  			String name = elements.getValue("id");
  			System.out.println(name);
  			
  			String value = elements.getValue("vn");
  			System.out.println(value);
  		}
	}
}
