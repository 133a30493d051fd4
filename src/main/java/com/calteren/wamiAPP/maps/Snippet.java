package com.calteren.wamiAPP.maps;

import com.calteren.wamiAPP.json.category.ItemChildren;

/**
 * A {@link Snippet} holds the title, address and description of a POI. It is displayed in a balloon when a map marker is tapped.
 * 
 */
public class Snippet {
	/**
	 * The address starts empty, not null, while the title and description start null. Equality is
	 * identity, because equals is not overridden.
	 */
	private String address = "";
	private String description;
	private String title;
	private ItemChildren itemChildren = null;

	/**
	 *  Class empty constructor
	 */
	public Snippet() {
		
	}
	
	/**
	 * Class constructor, takes an ItemChildren as parameter.
	 * @param itemChildren the ItemChildren to create the Snippet from.
	 */

	public Snippet(ItemChildren itemChildren) {

		// itemChildren must be non-null, since its methods are called directly. Each field is
		// copied only when its flag is set; otherwise it keeps its default.
		this.itemChildren = itemChildren;

		if (itemChildren.hasLabelTitle()) {

			this.title = itemChildren.getLabelTitle();
		}

		if (itemChildren.hasDescription()) {

			this.description = itemChildren.getDescription();
		}

		// The address is taken only from the extra fields, and only when both the fields and the
		// address inside them exist.
		if (itemChildren.hasExtraFields()
				&& itemChildren.getExtraFields().hasIndirizzo()) {

			this.address = itemChildren.getExtraFields().getIndirizzo();
		}
	}

	/**
	 * 
	 * @param title
	 *            The title of the POI associated to the {@link Snippet}.
	 */
	public Snippet(String title) {
		this();
		this.title = title;
	}

	/**
	 * 
	 * @param title
	 *            The title of the POI associated to the {@link Snippet}.
	 * @param address
	 *            The address of the POI associated to the {@link Snippet}.
	 */
	public Snippet(String title, String address) {
		this(title);
		this.address = address;
	}

	/**
	 * 
	 * @param title
	 *            The title of the POI associated to the {@link Snippet}.
	 * @param subtitle
	 *            The text stored as the address of the {@link Snippet}.
	 * @param description
	 *            The description of the POI associated to the {@link Snippet}.
	 */
	public Snippet(String title, String subtitle, String description) {
		// The subtitle is stored as the address.
		this(title, subtitle);
		this.description = description;
	}

	/**
	 * 
	 * @param title
	 *            The title of the POI associated to the {@link Snippet}.
	 * @return A reference to this {@link Snippet} to use for chaining.
	 */
	public Snippet addTitle(String title) {
		this.title = title;
		return this;
	}

	
	
	/**
	 * Returns this snippet so calls can be chained.
	 */
	public Snippet addAddress(String address) {
		this.address = address;
		return this;
	}

	/**
	 * 
	 * @param description
	 *            The description of the POI associated to the {@link Snippet}.
	 * @return A reference to this {@link Snippet} to use for chaining.
	 */
	public Snippet addDescription(String description) {
		this.description = description;
		return this;
	}

	/**
	 * @return The title of the POI associated to this {@link Snippet}.
	 */
	
	
	public String getTitle() {
		return title;
	}
	
	 public String getDescription() {
		return description;
	}
	
	public ItemChildren getItemChildren(){
		
		return itemChildren;
	}
	
	/**
	 * The balloon uses this to decide whether to load a thumbnail, apply the tint and attach the
	 * detail-page click.
	 */
	public boolean hasItemChildren(){
		
		return itemChildren != null;
		
	}

	public String getAddress() {
		return address;
	}

}
