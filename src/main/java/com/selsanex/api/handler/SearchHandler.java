/*
 * Inherits all parsing from RecentlyAddedBibsHandler without adding or overriding anything.
 */
package com.selsanex.api.handler;

public class SearchHandler extends RecentlyAddedBibsHandler{
  
}
