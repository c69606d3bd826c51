package com.selsanex.api.handler;

/** The library's branch list: LibraryBranch elements, read like the branches document. */
public class LibraryBranchesHandler extends BranchesHandler {

	public LibraryBranchesHandler() {
		super("LibraryBranch");
	}
}
