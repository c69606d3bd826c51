/*
 * Builds a BCList of BCReturnedItem from a SAX stream, reusing the bib parser for each item's
 * nested Bib. Each ReturnedItem child of the root starts a fresh item. A Bib directly inside it
 * switches state, and that Bib plus its descendants are fed to bibHandler, which is given the
 * current item through setBCObject right after the Bib's own start event. A ReturnedDate inside
 * the item is parsed into it, and the item is appended when its ReturnedItem tag closes. Root
 * children also pass through bcListHandler for list-level data.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCList;
import com.selsanex.api.BCReturnedItem;
import com.selsanex.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ReturnedItemsHandler extends BaseContentHandler{

  private final static int STATE_BIB = 1;
  
  private BCReturnedItem returnedItem;
  private BCBibHandler bibHandler = new BCBibHandler();
  private BCListHandler<BCReturnedItem> bcListHandler = new BCListHandler<BCReturnedItem>();
  private int state;
  private int level = -1;
  /**
   * Locale.US keeps the yyyy-MM-dd parse independent of the device locale; text that does not
   * parse is only logged and leaves the date unset.
   */
  private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

  @Override
  public void startDocument() throws SAXException {
    super.startDocument();
    bibHandler.startDocument();
    bcListHandler.startDocument();
    
  }
  
  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {    
    super.startElement(uri, localName, qName, attributes);
    
    if(level == 0) {
      bcListHandler.startElement(uri, localName, qName, attributes);
    }
    
    if("Bib".equals(localName) && level == 1) {
      state = STATE_BIB;
    }
    
    if("ReturnedItem".equals(localName) && level == 0) {
      returnedItem = new BCReturnedItem();
    }
    
    if(state == STATE_BIB && level >= 1) {
      bibHandler.startElement(uri, localName, qName, attributes);
      if("Bib".equals(localName)) {
        bibHandler.setBCObject(returnedItem);
      }
    }
    
    
    level++;
  }
  
  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    super.endElement(uri, localName, qName);
    
    if(level == 1) {
      bcListHandler.endElement(uri, localName, qName);
    }
            
    // End-time levels run one above start-time ones: the Bib closes at 2 and its descendants at 3
    // or more, so only the latter reach bibHandler.
    if(state == STATE_BIB && level >= 3) {
      bibHandler.endElement(uri, localName, qName);
    }
    
    if(state == STATE_BIB && level == 2) {
      state = 0;
    }
    
    if("ReturnedDate".equals(localName) && level == 2) {
      try {
        returnedItem.setReturnedDate(formatter.parse(contentBuilder.toString()));
      } catch(Exception e) {
        LogUtils.d("parsing returned date", e);
      }
    }
    
    if("ReturnedItem".equals(localName) && level == 1) {
      bcListHandler.getBCList().addBcObject(returnedItem);
    }
    
    
    level--;
  }
  
  @Override
  public void characters(char[] ch, int start, int length) throws SAXException {
    super.characters(ch, start, length);
    
    if(level == 1) {
      bcListHandler.characters(ch, start, length);
    }
    
    if(state == STATE_BIB && level >= 2) {
      bibHandler.characters(ch, start, length);
    }
    
  }
  
  public BCList<BCReturnedItem> getBCList() {
    return bcListHandler.getBCList();
  }
  
}
