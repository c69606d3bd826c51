/*
 * Turns a list response into a BCList of Bib objects by splitting SAX events between two delegate
 * handlers. Every child of the root is forwarded to bcListHandler. A child named Bib also switches
 * state, so it and all its descendants go to bibHandler. When that Bib closes, the object
 * bibHandler built is appended to the list and state is cleared. startDocument must reach both
 * delegates before parsing starts.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCList;
import com.selsanex.api.Bib;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RecentlyReviewedBibsHandler extends BaseContentHandler{

  private final static int STATE_BIB = 1;
  
  private BCBibHandler bibHandler = new BCBibHandler();
  private BCListHandler<Bib> bcListHandler = new BCListHandler<Bib>();
  private int state;
  /**
   * Start-time levels are -1 for the root, 0 for its children, and 1 or deeper for a Bib's
   * descendants; at end time each is one higher, so the Bib itself closes at 1.
   */
  private int level = -1;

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
    
    if(state == STATE_BIB && level >= 1) {
      bibHandler.startElement(uri, localName, qName, attributes);
    }
        
    if("Bib".equals(localName) && level == 0) {
      bibHandler.startElement(uri, localName, qName, attributes);
      state = STATE_BIB;
    }
    
    
    level++;
  }
  
  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    super.endElement(uri, localName, qName);
    
    if(level == 1) {
      bcListHandler.endElement(uri, localName, qName);
    }
    
    if(state == STATE_BIB && level >= 2) {
      bibHandler.endElement(uri, localName, qName);
    }
        
    if(state == STATE_BIB && level == 1) {
      bcListHandler.getBCList().addBcObject(bibHandler.getBCObject());
      state = 0;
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
  
  public BCList<Bib> getBCList() {
    return bcListHandler.getBCList();
  }
  
}
