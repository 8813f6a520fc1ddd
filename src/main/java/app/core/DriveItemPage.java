package app.core;

/**
 * One page of a Graph delta query; the last page carries the deltaLink.
 */
public class DriveItemPage extends ItemPage {
}
