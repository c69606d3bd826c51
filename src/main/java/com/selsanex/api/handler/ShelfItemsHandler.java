/*
 * Builds a BCList of BCShelfItem plus a list of BCField entries from one SAX stream, routing
 * events by depth and a state flag. A UserContent child of the root starts a new shelf item. A Bib
 * inside it feeds bibHandler with that item set as its target, and the item is appended when the
 * Bib closes. A BCField at start level 1 feeds bcFieldHandler until it closes, and then its result
 * joins fields. getBCList attaches that fields list to the result on each call.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCField;
import com.selsanex.api.BCList;
import com.selsanex.api.BCShelfItem;
import com.selsanex.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ShelfItemsHandler extends BaseContentHandler{

  private final static int STATE_BIB = 1;
  private final static int STATE_FIELD = 2;
  
  private BCShelfItem shelfItem;  
  private BCBibHandler bibHandler = new BCBibHandler();
  private BCListHandler<BCShelfItem> bcListHandler = new BCListHandler<BCShelfItem>();
  private int state;
  private int level = -1;
  private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
  private BCFieldHandler bcFieldHandler = new BCFieldHandler();
  private List<BCField> fields;

  @Override
  public void startDocument() throws SAXException {
    super.startDocument();
    bibHandler.startDocument();
    bcListHandler.startDocument();
    bcFieldHandler.startDocument();
    
  }
  
  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {    
    super.startElement(uri, localName, qName, attributes);
    
    if(level == 0) {
      bcListHandler.startElement(uri, localName, qName, attributes);
    }
    
    // A Fields element at any depth replaces the list, so only fields after the last Fields tag
    // are kept; BCField entries rely on a preceding Fields element having created it.
    if("Fields".equals(localName)) {
      fields = new ArrayList<BCField>();
    }
    
    if("UserContent".equals(localName) && level == 0) {
      shelfItem = new BCShelfItem();
    }
    
    if("Bib".equals(localName) && level == 1) {
      state = STATE_BIB;
    }
    
    if("BCField".equals(localName) && level == 1) {
      state = STATE_FIELD;
    }
        
    if(state == STATE_BIB && level >= 1) {
      bibHandler.startElement(uri, localName, qName, attributes);
      if("Bib".equals(localName)) {
        bibHandler.setBCObject(shelfItem);
      }
    }
    
    if(state == STATE_FIELD && level >= 1) {
      bcFieldHandler.startElement(uri, localName, qName, attributes);
    }
    
    
    level++;
  }
  
  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    super.endElement(uri, localName, qName);
    
    if(level == 1) {
      bcListHandler.endElement(uri, localName, qName);
    }
    
    // Unlike the bib branch, the BCField closing tag itself (level 2) is passed to bcFieldHandler
    // before getBcField is read.
    if(state == STATE_FIELD && level >= 1) {
      bcFieldHandler.endElement(uri, localName, qName);
    }
    
    if("BCField".equals(localName) && level == 2) {
      BCField field = bcFieldHandler.getBcField();
      
      fields.add(field);
      
      state = 0;
    }
            
    if(state == STATE_BIB && level >= 3) {
      bibHandler.endElement(uri, localName, qName);
    }
    
    if("CreatedDate".equals(localName) && level == 2) {
      try {
        shelfItem.setCreatedDate(formatter.parse(contentBuilder.toString()));
      } catch(Exception e) {
        LogUtils.d("parsing returned date", e);
      }
    }
    
    // The item is listed when its Bib closes, not when UserContent closes; a CreatedDate or
    // IsPrivate that arrives later still updates it because the list holds the same object.
    if(state == STATE_BIB && level == 2) {
      bcListHandler.getBCList().addBcObject(shelfItem);
      state = 0;
    }
    
    if("IsPrivate".equals(localName)) {
      // IsPrivate is matched at any depth; Boolean.parseBoolean gives true only for "true" in any
      // letter case, so any other text yields false.
      shelfItem.setPrivate(Boolean.parseBoolean(contentBuilder.toString()));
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
    
    if(state == STATE_FIELD && level >= 1) {
      bcFieldHandler.characters(ch, start, length);
    }
    
  }
  
  public BCList<BCShelfItem> getBCList() {
    bcListHandler.getBCList().setFields(fields);
    
    return bcListHandler.getBCList();
  }
  
}
