/*
 * Collects branches from a document whose root holds one branch element per branch. level tracks
 * nesting depth. Inside a branch element, events go to a nested BCBranchInfoHandler, which is
 * given a fresh BCBranchInfo at each branch start; that object joins the list when the branch
 * closes.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCBranchInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BranchesHandler extends BaseContentHandler {

	private static final int STATE_BRANCH = 1;

	/**
	 * Subclasses pass their own tag; the default is BranchInfo.
	 */
	private final String branchTag;
	private BCBranchInfoHandler branchInfoHandler;
	private List<BCBranchInfo> branches;
	private int level;
	private int state;

	public BranchesHandler() {
		this("BranchInfo");
	}

	/** @param branchTag the element of one branch in the list */
	protected BranchesHandler(String branchTag) {
		super();
		this.branchTag = branchTag;
		branchInfoHandler = new BCBranchInfoHandler();
		branches = new ArrayList<BCBranchInfo>();
		// Starts at -1 so the root's start brings it to 0, which means a branch is recognised only
		// as a direct child of the root.
		level = -1;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		branchInfoHandler.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attrs)
			throws SAXException {
		super.startElement(uri, localName, qName, attrs);

		if (branchTag.equals(localName) && level == 0) {
			branchInfoHandler.setBCObject(new BCBranchInfo());
			state = STATE_BRANCH;
		}
		if (state == STATE_BRANCH) {
			branchInfoHandler.startElement(uri, localName, qName, attrs);
		}

		level++;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		// For <Branches><BranchInfo><Name>X</Name></BranchInfo></Branches>, Name ends at level 2
		// and is forwarded, BranchInfo ends at level 1 and adds the branch, and the root ends at 0
		// and is ignored.
		if (state == STATE_BRANCH && level >= 2) {
			branchInfoHandler.endElement(uri, localName, qName);
		}
		if (state == STATE_BRANCH && level == 1) {
			branches.add(branchInfoHandler.getBCObject());
			state = 0;
		}

		level--;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		// Text is forwarded only inside a branch's child elements; text directly inside the branch
		// element is not.
		if (state == STATE_BRANCH && level >= 2) {
			branchInfoHandler.characters(ch, start, length);
		}
	}

	public List<BCBranchInfo> getBranches() {
		return branches;
	}
}
