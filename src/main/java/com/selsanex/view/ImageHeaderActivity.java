/*
 * Abstract subclass of DefaultMenuActivity that adds no members.
 */
package com.selsanex.view;

public abstract class ImageHeaderActivity extends DefaultMenuActivity {
}
