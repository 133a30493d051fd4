/*
 * Models one node of a category tree, either a root or branch with child nodes or a leaf place
 * with contact extras, opening schedules, special days and sources, and moves it between an
 * Android Parcel, rows of the SQLite table Category, and objects rebuilt from cursors. Saving
 * walks the tree one level at a time. Each sibling list goes in one transaction through
 * precompiled statements that also fill the schedule and source tables. Reading runs SELECT *
 * queries and maps columns through static indexes that are set once per cursor. It reloads nested
 * lists only when the row's has_* flags ask for them. Opening state is computed on demand: today's
 * special day first, then the current period, weekday and hour slots, with the next opening time
 * left in nextOpeningHour as a side effect.
 */
package com.calteren.wamiAPP.json.category;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.calteren.wamiAPP.db.CategoryDBManager;
import com.calteren.wamiAPP.db.DBObject;
import com.calteren.wamiAPP.json.Category;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import settings.General;

/**
 * ItemChildren
 * Oggetto base nel contenuto di una categoria di Wami.
 * Ha due tipi principali:
 * Root: avente children
 * Leaf: senza children
 *
 */
public class ItemChildren extends DBObject implements Parcelable
{
	private static final String TAG = "ItemChildren";
	/* Variabili per la visualizzazione ed i rapporti di parentele dell'oggetto */
	private List<ItemChildren> itemChildren;
	/**
	 * Optional contact, position, price and booking data; null means none, and hasPosition,
	 * getLocation and the database writers all test or read it.
	 */
	private ExtraFields extra_fields;
	private List<SpecialDays> special_days; // Giorni Speciali (Chiuso per Ferie etc)
	private List<OpeningPeriod> opening_periods; // Oraro di apertura del locale
	private List<Source> sources; //Fonti collegate ad un item della cat. sources-to
	
	// Identificazione
	private short id;
	private String title;
	/**
	 * Int list stored in the database as comma-joined text, e.g. {4,9} as "4,9", and split back
	 * into ints when a row is read.
	 */
	private int[] itinerary;
	private String subtitle;
	private String label_title;
	private String label_subtitle;
	private String thumbnail;
	private String description;
	private String image;
	private String marker_image;
	private String cat_type;
	private int group;
	
	// Distanza
	public float distance;
	
	// Genealogia
	private int parent_id;
	
	// Campi speciali
	private boolean leaf; //foglia
	private boolean amerigable; 
	private boolean paying_customer;
	private boolean sponsored; /* Evidenziati */
	/**
	 * One character: RANK_A 'a', RANK_B 'b' or RANK_NOT_DEFINED ' '. It is stored as a one-letter
	 * text column and filtered on by the map queries.
	 */
	private char rank; /* Ranking */
	
	// Colore
	private String color;
	/**
	 * Parsed ARGB value of the color string; the insert path fills it with Color.parseColor and
	 * falls back to grey, and getColor returns this value, not the string.
	 */
	private int color_int;
	
	// Root ID
	private int root_id;
	private String root_name;
	private String parent_name; 

	// Ordinamento all'interno della categoria
	private int orderPos;
	
	// Stato apertura/chiusura
	private short status;
	/**
	 * Output of the schedule checks: checkOpeningHours and isOpeningToday set it to the opening
	 * time of the next slot today, and getStatus resets it to null before it recomputes.
	 */
	private String nextOpeningHour;
	
	// Numero Figli
	private int numberOfChildren;
	
	// Flag per vedere se specifici elementi sono abilitati o no
	private boolean has_ExtraFields;
	/**
	 * These flags are what goes into the row; an item read from the database loads its opening
	 * periods, special days and sources only when the matching flag is 1.
	 */
	private boolean has_OpeningPeriods;
	private boolean has_SpecialDays;
	private boolean has_Sources;
	
	// Navigazione
	private int[] amerigo_hours;
	private double amerigo_priority;
	
	// Root Icon
	private String root_icon;

	//Local Tip
	private String source_preview;
	private String local_tip_content;
	private String local_tip_user;
	private String local_tip_avatar;

		
	// COSTANTI STATO
	private static final short STATUS_NOT_DEFINED = 0;
	/**
	 * Values returned by getStatus; STATUS_NOT_DEFINED (0) in the status field means the state has
	 * to be computed from the schedule.
	 */
	public static final short OPEN = 1;
	public static final short CLOSED = 2;
	public static final short OPENING_AT = 3;
	public static final short PERIOD_NOT_AVAILABLE = 4;  // Stato quando l'item non ha periodi di apertura

	/**
	 * Equal to the -1 the constructors store in distance, so hasDistance stays false until
	 * setDistance is called with another value.
	 */
	public static final float NO_DISTANCE_DEFINED = -1.0f; 
	
	public static final char RANK_NOT_DEFINED = ' ';	
	public static final char RANK_A = 'a';	
	public static final char RANK_B = 'b';
	
	/**
	 * getAllSearchItemChidren leaves out leaves whose parent_id equals this value, and
	 * saveCategoryToDb starts the tree walk with root_id 1.
	 */
	public static final int NO_PARENT_ID = 1;
	
	/* KeySet */
	private static final String EXTRA_FIELDS_PARCEL = "extra_fields";
	/**
	 * Bundle keys for the nested lists written by writeToParcel; the Parcel constructor must read
	 * them back with the same keys.
	 */
	private static final String OPENING_PERIOD_PARCEL = "opening_period";
	private static final String SPECIAL_DAYS_PARCEL = "special_days";
	private static final String SOURCES_PARCEL = "sources";
	
	/* Stringhe che definiscono gli oggetti negli XML */
	public static final String ID = "id";
	/**
	 * Each of these names is also a column of the Category table, a ContentValues key and the name
	 * passed to cursor.getColumnIndex, so renaming one changes the schema and every read of it.
	 */
	public static final String TITLE = "title";
	public static final String SUBTITLE = "subtitle";
	public static final String THUMBNAIL = "thumbnail";
	public static final String DESCRIPTION = "description";
	public static final String MARKER_IMAGE = "marker_image";
	public static final String IMAGE = "image";
	public static final String PARENT_ID = "parent_id";
	public static final String LEAF  = "leaf";
	public static final String LABEL_TITLE = "label_title";
	public static final String LABEL_SUBTITLE = "label_subtitle";
	public static final String SPONSORED = "sponsored";
	public static final String PAYING = "paying_customer";
	public static final String COLOR = "color";
	public static final String CAT_TYPE = "cat_type";
	/**
	 * The column is group_num, not group; group is an SQL keyword, so a bare column of that name
	 * would need quoting in every statement.
	 */
	public static final String GROUP = "group_num";
	public static final String ORDERPOS = "orderPos"; 
	public static final String ROOT_ICON = "root_icon"; 
	public static final String ROOT_ID = "root_id";
	public static final String ROOT_NAME = "root_name";
	public static final String PARENT_NAME = "parent_name";
	public static final String RANK = "rank";
	
	/* DEFINO I CAMPI DI ExtraFields.java */
	public static final String ITINERARY = "itinerary";
	public static final String WEATHER = "weather";
	public static final String SEASON = "season";
	public static final String LATLON = "latlon";
	/**
	 * latitude and longitude hold the same position as latlon, split into two REAL columns so that
	 * the bounding-box queries compare numbers and can use the indexes from addIndexToDb.
	 */
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String INDIRIZZO = "indirizzo";
	public static final String TELEFONO = "telefono";
	public static final String EMAIL = "email";
	public static final String SITOWEB = "sitoweb";
	public static final String SCONTO_LABEL = "sconto_label";
	public static final String SCONTO_DESC = "sconto_desc";
	public static final String FASCIAPREZZO_MIN = "fasciaprezzo_min";
	public static final String FASCIAPREZZO_MAX = "fasciaprezzo_max";
	public static final String LINKFACEBOOK = "linkfacebook";
	public static final String LINKTWITTER = "linktwitter";
	public static final String PHOTOGALLERY = "photogallery";
	public static final String ALLEGATO = "allegato";
	public static final String ACCESSIBILE = "accessibile";
	public static final String LOCALITA = "localita";
	public static final String NSTELLE = "nstelle";
	public static final String PRENOTA_TYPE = "prenota_type";
	public static final String PRENOTA_URL = "prenota_url";
	public static final String ALTRO_TELEFONO = "altro_telefono";
	public static final String ALTRO_LABEL = "altro_label";
	public static final String ALTRO_VALUE = "altro_value";
	
	public static final String SOURCE_PREVIEW = "source_preview";
	public static final String LOCAL_TIP_CONTENT = "local_tip_content";
	public static final String LOCAL_TIP_USER = "local_tip_user";
	public static final String LOCAL_TIP_AVATAR = "local_tip_avatar";

		
	/* Campi specifici per l'oggetto Navigazione */
	public static final String AMERIGO_HOURS = "amerigo_hours";
	public static final String AMERIGO_PRIORITY = "amerigo_priority";
	
	/* Campi specifici per la pianificazione di itinerari */	
	public static final String AMERIGABLE = "amerigable";
	
	/* Informazioni sugli item Children */
	public static final String NUMBER_OF_CHILDREN = "num_children";
	public static final String HAS_EXTRA_FIELDS = "has_extra_fields";
	public static final String HAS_OPENING_PERIODS = "has_opening_periods";
	public static final String HAS_SPECIAL_DAYS = "has_special_days";
	public static final String HAS_SOURCES = "has_sources";
	
	/* SQLite */
	public static final String TABLE_NAME = "Category";
	
	/*** ENUMERAZIONE PER DEFINIRE IL TIPO DI ITEM ***/
	public enum CategoryItemChildren{		
		/**
		 * cat_type values as stored. getEnum maps text to a constant ignoring case, but isRoot and
		 * the other is* tests compare with equals, so "Root" gives CATEGORY_ROOT from getCatType
		 * while isRoot returns false.
		 */
		CATEGORY_ROOT ("root"),
		CATEGORY_BRANCH ("branch"),
		CATEGORY_LEAF ("leaf"),
		CATEGORY_ITINERARY ("itinerary"),
		CATEGORY_BROWSER("browser"),
		CATEGORY_TEXT_LEAF("text_leaf");
		
		private String value;
		
		private CategoryItemChildren(String value){
			this.value = value;
		}
				
		public String getValue(){
			return value;
		}

		/**
		 * Linear search over values(); null or any text that matches no value throws
		 * IllegalArgumentException, which getCatType passes straight to its caller.
		 */
		public static CategoryItemChildren getEnum(String value) {
			if (value == null)
				throw new IllegalArgumentException();
			for (CategoryItemChildren v : values())
				if (value.equalsIgnoreCase(v.getValue()))
					return v;
			throw new IllegalArgumentException();
		}
		
		public String toString(){
			return value;
		}
	}
	
	/* ENUM PER FILTRARE LE FOGLIE AZIONABILI PER LA MAPPA */
	public enum LeafType{
		/**
		 * Filters for the map queries and getAllLeavesOfType: rank a, rank b, the sponsored flag,
		 * the paying flag, or no extra condition.
		 */
		SERIE_A,
		SERIE_B,
		SPONSORED,
		PAYING,
		ALL;
	}
	
	
	/****************************** COMPARATOR PER ITEM E LA DISTANZA *****************************/
	
	public class DistanceComparator implements Comparator<ItemChildren> {

		// Location per il quale viene calcolata la distanza degli item considerati
		private Location center;
		
		/**
		 * Inner, not static, class: an instance needs an enclosing ItemChildren, which is why
		 * orderItemChildrenByPosition builds an empty one just to create the comparator.
		 */
		public DistanceComparator(Location center){
			this.center = center;
		}
			
		//** versione con location */
		public int compare(ItemChildren ite1, ItemChildren ite2) {
			// Items with a position sort before items without one, and two items without a
			// position compare as 0. Two located items sort by
			// ascending distance from center. For example, an item at 80 m sorts before one at 120
			// m, because 80 - 120 < 0.
			int res = 0;
				
			// se non hanno coordinate rimangono dove sono
			if(ite1.hasPosition() && ite2.hasPosition()) {
				// Each comparison rebuilds both locations from their latlon strings and measures
				// both distances again; a float difference of exactly 0 gives 0.
				if (ite1.getLocation().distanceTo(center)
						- ite2.getLocation().distanceTo(center) < 0){
					res = -1;
				}else if (ite1.getLocation().distanceTo(center)
						- ite2.getLocation().distanceTo(center) == 0){
					res = 0;
				}else{
					res = 1;
				}
			} else if(ite1.hasPosition() != ite2.hasPosition()) {
				res = ite1.hasPosition() ? -1 : 1;
			}
			return res;
	      }
		
	}
		
	
	/******************************* COSTRUTTORI *********************************************/
	
	// Creo un item vuoto
	public ItemChildren(){
		super();

		// -1 matches NO_DISTANCE_DEFINED, so a new item reports no distance, and status 0 makes
		// getStatus compute from the schedule.
		distance = -1;
		status = STATUS_NOT_DEFINED;
		rank = RANK_NOT_DEFINED; /* di default l'item non ha rank */

		has_ExtraFields = false;
		has_OpeningPeriods = false;
		has_SpecialDays = false;
		has_Sources = false;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
	 * a field on one side only shifts every later read.
	 */
	public ItemChildren(Parcel in) {
		super();
		distance = -1;
		Log.d(TAG,"Creating ItemChildren from Parcel");
		// Each nested list travels in its own Bundle and is read with the class loader of its
		// element type, so that the Parcelable class can be found.
		itemChildren = in.readBundle(ItemChildren.class.getClassLoader()).getParcelableArrayList("itemChildren");
		id = (short)in.readInt();
		title = in.readString();
		subtitle = in.readString();
		thumbnail = in.readString();
		parent_id = in.readInt();
		extra_fields = in.readBundle(ExtraFields.class.getClassLoader()).getParcelable(EXTRA_FIELDS_PARCEL);
		label_title = in.readString();
		label_subtitle = in.readString();
		leaf = (in.readInt() == 0) ? true : false; // Read is 0 = true and 1 = false
		description = in.readString();
		image = in.readString();
		sponsored = (in.readInt() == 0) ? true : false;
		paying_customer = (in.readInt() == 0) ? true : false;
		// writeToParcel always writes a one-element char array, so a length-1 buffer matches what
		// readCharArray expects.
		char[] tmp = new char[1];
		in.readCharArray(tmp);
		if(tmp != null && tmp.length > 0)
			rank = tmp[0];
		else
			rank = RANK_NOT_DEFINED;
		color = in.readString();
		color_int = in.readInt();
		marker_image = in.readString();
		cat_type = in.readString();
		group = in.readInt();
		special_days = in.readBundle(SpecialDays.class.getClassLoader()).getParcelableArrayList(SPECIAL_DAYS_PARCEL);
		opening_periods = in.readBundle(OpeningPeriod.class.getClassLoader()).getParcelableArrayList(OPENING_PERIOD_PARCEL);
		orderPos = in.readInt();
		status = (short)in.readInt();
		nextOpeningHour = in.readString();
		numberOfChildren = in.readInt();
		sources = in.readBundle(Source.class.getClassLoader()).getParcelableArrayList(SOURCES_PARCEL);
		has_ExtraFields = (in.readInt() == 0) ? true : false;
		has_OpeningPeriods = (in.readInt() == 0) ? true : false;
		has_SpecialDays = (in.readInt() == 0) ? true : false;
		has_Sources = (in.readInt() == 0) ? true : false;
		// createIntArray gives back what writeIntArray wrote, null included, so hasItinerary and
		// hasAmerigoHours answer the same after the trip.
		itinerary = in.createIntArray();
		amerigo_priority = in.readDouble();
		amerigo_hours = in.createIntArray();
		amerigable = (in.readInt() == 0) ? true : false;
		root_icon = in.readString();
		root_id = in.readInt();
		root_name = in.readString();
		parent_name = in.readString();
		source_preview = in.readString();
		local_tip_content = in.readString();
		local_tip_user = in.readString();
		local_tip_avatar = in.readString();
		
		Log.d(TAG,"fine lettura da parcel");
		
	}

	/**********************************************************************************/

	
	/******************************* GETTER E SETTER **********************************************/
	public List<ItemChildren> getItemChildren() {
		return itemChildren;
	}
	public void setItemChildren(List<ItemChildren> itemChildren) {
		this.itemChildren = itemChildren;
	}
	/**
	 * Widens the short id. Ids must lie in -32768..32767 because the cursor read casts to short; a
	 * stored 40000 would come back as -25536.
	 */
	public int getId() {
		return id;
	}
	public void setId(short id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	public int getParentId() {
		return parent_id;
	}
	public void setParentId(int parentId) {
		this.parent_id = parentId;
	}
	public ExtraFields getExtraFields() {
		return extra_fields;
	}
	public void setExtraFields(ExtraFields extraFields) {
		this.extra_fields = extraFields;
	}	
	public String getLabelTitle()
	{
		return label_title;
	}
	public void setLabelTitle(String label_title)
	{
		this.label_title = label_title;
	}

	public String getLabelSubtitle()
	{
		return label_subtitle;
	}
	public void setLabelSubtitle(String label_subtitle) 
	{
		this.label_subtitle = label_subtitle;
	}
	
	public boolean getLeaf() {
		return leaf;
	}
	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String desc) {
		this.description = desc;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public boolean getSponsored() {
		return sponsored;
	}
	public void setSponsored(boolean sponsored) {
		this.sponsored = sponsored;
	}
	public char getRank() {
		return rank;
	}
	public void setRank(char c) {
		this.rank = c;
	}
	/**
	 * Returns the parsed int, not the color string. It holds a value only after setColor, a Parcel
	 * or cursor read, an insert, or fromDBObjectToContentValues.
	 */
	public int getColor() {
		return color_int;
	}
	public void setColor(int color) {
		this.color_int = color;
	}
	public String getMarkerImage()
	{
		return marker_image;
	}
	public void setMarkerImage(String marker_image)
	{
		this.marker_image = marker_image;
	}
	public List<SpecialDays> getSpecialDays() {
		return special_days;
	}
	public void setSpecialDays(List<SpecialDays> specialDays) {
		this.special_days = specialDays;
	}
	public List<OpeningPeriod> getOpeningPeriod() {
		return opening_periods;
	}
	public void setOpeningPeriod(List<OpeningPeriod> openingPeriod) {
		this.opening_periods = openingPeriod;
	}
	/**
	 * Throws IllegalArgumentException when cat_type is null or is not one of the enum texts, while
	 * isRoot and the other is* tests just return false.
	 */
	public CategoryItemChildren getCatType()
	{
		return CategoryItemChildren.getEnum(cat_type);
	}
	public void setCatType(String cat_type)
	{
		this.cat_type = cat_type;
	}
	
	public void setGroup(int group)
	{
		this.group = group;
	}
	public int getGroup()
	{
		return group;
	}
	public void setItinerary(int[] itinerary)
	{
		this.itinerary = itinerary;
	}
	public int[] getItinerary()
	{
		return itinerary;
	}
	
	public double getAmerigoPriority() {
		return amerigo_priority;
	}
	public void setAmerigoPriority(double amerigoPriority) {
		this.amerigo_priority = amerigoPriority;
	}
	public int[] getAmerigoHours() {
		return amerigo_hours;
	}
	public void setAmerigoHours(int[] amerigoHours) {
		this.amerigo_hours = amerigoHours;
	}
	public boolean getAmerigable() {
		return amerigable;
	}
	public void setAmerigable(boolean amerigable) {
		this.amerigable = amerigable;
	}
	
	public String getRootIcon()
	{
		return root_icon;
	}
	public void setRootIcon(String root_icon)
	{
		this.root_icon = root_icon;
	}
	public int getRootId()
	{
		return root_id;
	}
	public void setRootId(int root_id)
	{
		this.root_id = root_id;
	}
	public String getRootName()
	{
		return root_name;
	}
	public void setRootName(String root_name)
	{
		this.root_name = root_name;
	}
	public String getParentName() {
		return parent_name;
	}
	public void setParentName(String parent_name) {
		this.parent_name = parent_name;
	}
	public String getSourcePreview() {
		return source_preview;
	}
	public void setSourcePreview(String source_preview) {
		this.source_preview = source_preview;
	}
	public String getLocal_tip_content() {
		return local_tip_content;
	}
	public void setLocal_tip_content(String local_tip_content) {
		this.local_tip_content = local_tip_content;
	}
	
	public boolean hasLocal_tip_content()
	{
		return local_tip_content != null && local_tip_content.length() > 0;
	}

	public String getLocal_tip_user() {
		return local_tip_user;
	}
	public void setLocal_tip_user(String local_tip_user) {
		this.local_tip_user = local_tip_user;
	}
	
	public boolean hasLocal_tip_user()
	{
		return local_tip_user != null && local_tip_user.length() > 0;
	}

	public String getLocal_tip_avatar() {
		return local_tip_avatar;
	}
	public void setLocal_tip_avatar(String local_tip_avatar) {
		this.local_tip_avatar = local_tip_avatar;
	}	
	
	public boolean hasLocal_tip_avatar()
	{
		return local_tip_avatar != null && local_tip_avatar.length() > 0;
	}

	/**
	 * Tests only for null, while the local tip checks also require a non-zero length.
	 */
	public boolean hasSourcePreview()
	{
		return source_preview != null;
	}	
	
	
	/**************************************** METODI UTILITà ***************************************************/
	public boolean hasItemChildren()
	{
		// Looks at the loaded list. hasChildren reads numberOfChildren instead, the count stored
		// in the row. Items built by extractFromCursor never get their child list loaded there, so
		// for them only hasChildren gives the right answer.
		return (itemChildren != null) && (itemChildren.size() > 0);
	}
	
	public boolean hasOpeningPeriod()
	{
		return (opening_periods != null) && (opening_periods.size() > 0);
	}
	
	public boolean hasSpecialDays()
	{
		return (special_days != null) && (special_days.size() > 0);
	}
	
	public boolean hasExtraFields()
	{
		return (extra_fields != null);
	}
	
	public boolean hasThumbnail()
	{
		return (thumbnail != null) && (thumbnail.length() > 0);
	}
	
	public boolean hasTitle()
	{
		return (title != null) && (title.length() > 0);
	}
	
	public boolean hasSubTitle()
	{
		return (subtitle != null) && (subtitle.length() > 0);
	}
	
	public boolean hasLabelTitle()
	{
		return (label_title != null) && (label_title.length() > 0);
	}
		
	public boolean hasLabelSubtitle()
	{
		return (label_subtitle != null) && (label_subtitle.length() > 0);
	}
	
	public boolean hasMarkerImage()
	{
		return (marker_image != null) && (marker_image.length() > 0);
	}
	
	public boolean hasItinerary()
	{
		return (itinerary != null) && (itinerary.length > 0);
	}
	
	public boolean hasAmerigoHours()
	{
		return (amerigo_hours != null) && (amerigo_hours.length > 0);		
	}
	
	public boolean hasRootIcon() {
		return (root_icon != null) && (root_icon.length() > 0);
	}
	
	public boolean hasRootName() {
		return root_name != null && root_name.length() > 0;
	}
	
	public boolean hasParentName() {
		return parent_name != null && parent_name.length() > 0;
	}

	public float getDistance() {
		return distance;
	}
	public void setDistance(float distance) {
		this.distance = distance;
	}
	public boolean hasDistance()
	{
		return distance != NO_DISTANCE_DEFINED;
	}
	public boolean hasChildren()
	{
		return numberOfChildren != 0;
	}
	public int getNumberOfChildren()
	{
		return numberOfChildren;
	}
	
	public boolean hasSources() {
		return sources != null && sources.size() > 0;

	}
	public List<Source> getSources() {
		return sources;
	}
	public void setSources(List<Source> listSources) {
		this.sources = listSources;
	}

	public boolean isLeaf()
	{
		return leaf;
	}
	
	public boolean isSponsored()
	{
		return sponsored;
	}
	
	public boolean isPaying()
	{
		return paying_customer;
	}
	
	public boolean hasDescription()
	{
		return (description != null) && (description.length() > 0);
	}
	
	public boolean hasImage()
	{
		return (image != null) && (image.length() > 0);
	}
	
	public boolean isRankA()
	{
		return rank == RANK_A;
	}
	
	public boolean isRankB()
	{
		return rank == RANK_B;
	}
	
	public boolean isRoot()
	{
		return cat_type != null && cat_type.equals(CategoryItemChildren.CATEGORY_ROOT.toString());
	}
	
	public boolean isBranch()
	{
		return cat_type != null && cat_type.equals(CategoryItemChildren.CATEGORY_BRANCH.toString());
	}
	
	public boolean isItinerary()
	{
		return cat_type != null && cat_type.equals(CategoryItemChildren.CATEGORY_ITINERARY.toString());
	}
	
	public boolean isBrowser()
	{
		return cat_type != null && cat_type.equals(CategoryItemChildren.CATEGORY_BROWSER.toString());
	}
	
	public boolean isTextLeaf(){
		return cat_type != null && cat_type.equals(CategoryItemChildren.CATEGORY_TEXT_LEAF.toString());
	}
	
	public boolean isAmerigable() {
		return amerigable;
	}
	// controllo se ho le coordinate geografiche
	public boolean hasPosition()
	{
		// Relies on the extra fields' own check and does not parse latlon; getLocation does the
		// parsing.
		return hasExtraFields() && getExtraFields().hasLatitudineLongitudine();
	}
	
	/**
	 * Sorts the given list in place and returns that same list, so the caller's list is reordered
	 * too. Collections.sort is stable, so items without a position keep their relative order at
	 * the end.
	 */
	public static List<ItemChildren> orderItemChildrenByPosition(List<ItemChildren> itemChilds, Location center) {
		
		// ordino la lista di item in base alla distanza dal mio punto geografico
		Collections.sort(itemChilds, new ItemChildren().new DistanceComparator(center));
		
		return itemChilds;
	}
	
	// Utilizzato per capire se ho o nho un sottoitem espanso sotto di me (es. gare emetro)
	public boolean isSpecialItemChildren()
	{
		// True when the subtitle contains both "[" and "]" anywhere, e.g. "[x]" but also "a]b[".
		// searchByKeyword instead leaves out subtitles that match the LIKE pattern '[%]', that is,
		// those starting with "[" and ending with "]".
		return hasSubTitle() && (
					subtitle.contains("[") && 
					subtitle.contains("]")
				);
	}
	
	/**
	 * Linear scan of amerigo_hours for an exact match, false when the array is null or empty;
	 * hours {8,9,18} and hour 9 give true.
	 */
	public boolean isInAmerigoHours(int hour)
	{
		boolean isInAmerigoHours = false;
		if(hasAmerigoHours())
		{
			for(int h : amerigo_hours)
			{
				if(h == hour)
				{
					isInAmerigoHours = true;
					break;
				}
			}
		}
		return isInAmerigoHours;			
	}
	
	
	/**
	 * A special day for today takes precedence over the regular periods: the item is open only in
	 * one of its slots, and a special day without slots is a closing day. Without a special day
	 * today the periods decide. With no special day and no period at all, the result is true.
	 */
	public boolean isOpen(Context _context)	{
		// Both checks may fill nextOpeningHour as they go, and getStatus relies on that value
		// after a false result.
		boolean open = true;
		// Evento in un giorno speciale
		// Se trova uno special days faccio il check, e non controllo piu oltre i period (predominanza dello special day)
		if(hasSpecialDays())
		{
			// Trovo se c'era un giorno speciale
			Boolean special = checkSpecialDays(_context);
			if(special != null)
				return special;
		}
		if(hasOpeningPeriod())
			open = checkOpeningPeriods(_context);
		return open;
	}
	
	
	/***
	 * TRANSFORMER: 1) Da stringa a location
	 *              2) ritorno lo status dell'OggettoChild (OPEN | CLOSED | openingat | etc..) 
	 **/
	public Location getLocation()
	{
		// I campi latitude e longitude non sono obligatori, quindi li metto tutti e due contemporaneamente
		Location to = null;
		// Returns null when there are no extra fields or no coordinates. latlon is expected as
		// "latitude,longitude"; "45.46,9.19" gives latitude 45.46 and longitude 9.19.
		if(hasExtraFields() && extra_fields.hasLatitudineLongitudine())
		{
			try // se sbaglio a fare il parsing qui non ho le coordinate in float e quindi non riesco a navigare
			{
				String [] latLon = extra_fields.getLatLon().split(",");
				to = new Location("to");
				to.setLatitude(Double.parseDouble(latLon[0]));
				to.setLongitude(Double.parseDouble(latLon[1]));
			} 
			catch (NumberFormatException e)
			{
				Log.e(TAG, "Errore parsing LatLong: " + extra_fields.getLatLon());
			}
		}
		return to;
	}
	
	/* 
	 * Ritorna lo stato di apertura dell'item
	 */
	public short getStatus(Context _context)
	{
		short _status = OPENING_AT;
		// Starts from OPENING_AT, which stays the result when the item is closed now but opens
		// later today. No opening periods give PERIOD_NOT_AVAILABLE even when special days exist.
		// A non-zero status field, which only the Parcel constructor can set, is returned as it is
		// without looking at the schedule.
		if(!hasOpeningPeriod())
			_status = PERIOD_NOT_AVAILABLE;
		else if(status != STATUS_NOT_DEFINED)
			_status = status;
		else
		{ 
			// Faccio il check dei giorni speciali prima, a seconda del risultato controllare i period
			nextOpeningHour = null;
			// nextOpeningHour was cleared just above, so after a false isOpen any value in it was
			// set during this call. Through short-circuit evaluation, isOpeningToday is asked only
			// while it is still null.
			if(isOpen(_context))
				_status = OPEN;
			else
			{
				/* Se non c'è una prossima apertura e non apre oggi è chiuso */
				if(nextOpeningHour == null && !isOpeningToday(_context))
					_status = CLOSED;
			}
		}
		return _status;
	}
	
	public String getNextOpeningHour() {
		return nextOpeningHour;
	}
	
	/* Metodo che ritorna se apro oggi */
	public boolean isOpeningToday(Context _context) {
		// Expects opening_periods to be non-null. getStatus only calls it after hasOpeningPeriod.
		// Has the side effect of setting nextOpeningHour to the first upcoming slot of today.
		// A special day today decides alone, as in isOpen: its own upcoming slot, or none.
		if(hasSpecialDays() && checkSpecialDays(_context) != null)
			return nextOpeningHour != null;
		boolean res = false;
		DateTimeUtils.getInstance(_context);
		int currentWeekDay = DateTimeUtils.getCurrentDayOfWeek();
		Log.d(TAG, "TITLE: " + title);
			
		// Only the first period whose isCurrentPeriod is true is examined. The break after its
		// weekday loop ends the scan even when no slot today is still to come.
		for (OpeningPeriod openingPeriod : opening_periods) {			
			// mi muovo all'interno del range di date che ho a disposizione, il primo periodo che trovo
			// nel range lo valuto	
						
			if (openingPeriod.isCurrentPeriod(_context)) 
			{
				Log.d(TAG, "PERIODO CORRENTE: " + openingPeriod.getName());
				
				// cerco il weekday corretto con il giorno della settimana corrente
				for (WeekDays weekDay : openingPeriod.getWeekDays()) {
					if (weekDay.getWeekDay() == currentWeekDay) {
						Log.d(TAG, "Giorno corrente: " + weekDay.getWeekDay());
						// controllo fino a quando non trovo una openingHour dichiarata maggiore di quella corrente
						for (OpeningHours oh : weekDay.getOpeningHours()) {
							// isComing marks a slot that has not opened yet; the first such slot
							// in list order wins, whatever its time.
							if(oh.isComing(_context)) {
								// se sono aperto oggi, setto nextOpeningHour
								nextOpeningHour = oh.getOpeningTime();
								res = true;
								return res;
							}
						}
					}
				}	
				break;
			}
		}
		
		return res;
	
	}
	
	/*
	 * Ritorna il periodo di apertura corrente, se esiste.
	 */
	public OpeningPeriod getCurrentPeriod(Context _context)	
	{
		// Returns the first period in list order whose isCurrentPeriod is true, so overlapping
		// periods resolve to the earlier one; null when none is current or there are no periods.
		OpeningPeriod current = null;
		
		if(hasOpeningPeriod())
		{
			for(OpeningPeriod _period : opening_periods)
			{
			
				// Cerco di vedere se la data corrente rientra nei range, e se lo fa in uno allora
				// vuol dire che quello e' il periodo al quale fare riferimento.
				if(_period.isCurrentPeriod(_context))
				{
					current = _period;
					break;
				}
			}
		}
		return current;				
	}
		
	/* Se oggi è un giorno speciale ritorna il controllo sui suoi orari di apertura,
	 * altrimenti null.
	 */
	private Boolean checkSpecialDays(Context _context)
	{
		// Returns Boolean, not boolean, so that null can mean no special day today. It expects
		// special_days to be non-null, which both callers check first with hasSpecialDays.
		Boolean isOpen = null;
		DateTimeUtils.getInstance(_context);
		StringBuilder current = new StringBuilder();
		// Builds today's key as year/month/day, month and day zero-padded as in the special days'
		// dates: 5 June 2014 gives "2014/06/05".
		current.append(DateTimeUtils.getCurrentYear()).append("/");
		if(DateTimeUtils.getCurrentMonth() < 10)
			current.append("0");
		current.append(DateTimeUtils.getCurrentMonth()).append("/");
		if(DateTimeUtils.getCurrentDay() < 10)
			current.append("0");
		String today = current.append(DateTimeUtils.getCurrentDay()).toString();
		
		// The first special day whose date text equals today's key decides. A date without zero
		// padding, such as "2014/6/5", never matches.
		for(SpecialDays sp : special_days)
		{
			if(sp.getDate().equals(today))
			{
				Log.d(TAG, "Siamo in un giorno speciale");
				return checkOpeningHours(sp.getOpeningHours(), _context);
			}
		}
		return isOpen;
	}
	
	/*
	 * ritorna true | false se ho in corso aperture
	 */
	private boolean checkOpeningPeriods(Context _context)
	{
		// The first current period decides; when no period covers today, the item counts as
		// closed.
		for(OpeningPeriod period : opening_periods)
		{
			if(period.isCurrentPeriod(_context))
			{
				return checkWeekDays(period, _context);
			}
		}
		return false;
	}
	/*
	 * ritorna se siamo in opening hours
	 */
	private boolean checkWeekDays(OpeningPeriod _period, Context _context)
	{
		// A period without weekdays counts as open all day. A period that has weekdays but none
		// for today's number returns false, that is, closed.
		if(_period.hasWeekDays())
		{
			DateTimeUtils.getInstance(_context);
			int currentWeekDay = DateTimeUtils.getCurrentDayOfWeek();
			for(WeekDays weekday : _period.getWeekDays())
			{
				if(weekday.getWeekDay() == currentWeekDay)
				{
					return checkOpeningHours(weekday.getOpeningHours(), _context);
				}
			}
		}
		else
			return true;
		
		return false;
	}
	
	/*
	 * OKKIO al prossimo opening hour, mi serve per capire quando apre.
	 */
	private boolean checkOpeningHours(List<OpeningHours> oHoursList, final Context _context)
	{
		// Returns true as soon as a slot covers the current time. Otherwise the loop stops at the
		// first slot still to come, stores its time in nextOpeningHour only if that field is still
		// null, and the method returns false. A null list returns false, which makes a special day
		// without slots a closed day.
		boolean isOpen = false;
		if(oHoursList != null)
		{
			int hour = 0;
			int minute = 0;
			for(OpeningHours op_hours : oHoursList)
			{
				// faccio il controllo se siamo all'orario di apertura corrente
				// se no mi fermo al primo orario di apertura successivo
				// cosi riesco a capire se apre piu tardi, ed a quale ora. Per informarlo all'utente.
				if(op_hours.isInOpeningHours(_context)) // Check solo gli orari di apertura
					return true;
				else if(op_hours.isComing(_context))
				{
					if(nextOpeningHour == null) // Trovo il primo
					{
						hour = op_hours.getOpeningHour(); // Memorizzo l'ora di quella apertura per riferimenti futuri
						minute = op_hours.getOpeningMinute();
						nextOpeningHour = op_hours.getOpeningTime();
					}
					else if(hour > op_hours.getOpeningHour() || (
								hour == op_hours.getOpeningHour() && minute > op_hours.getOpeningMinute()
						))
					{
						hour = op_hours.getOpeningHour(); // Memorizzo l'ora di piu breve apertura
						minute = op_hours.getOpeningMinute();
						nextOpeningHour = op_hours.getOpeningTime();
					}
					break;
				}
			}
		}
		return isOpen;
	}
	
	/******************************************* IMPLEMENTAZIONE PARCELABLE ************************************************/
	public int describeContents()
	{
		return 0;
	}
	
	/**
	 * Lists are cast to ArrayList for the Bundles, so they must be ArrayList instances or null;
	 * any other List implementation throws ClassCastException here.
	 */
	public void writeToParcel(Parcel dest, int flags)
	{
		Bundle itemChildrenBundle = new Bundle();
	    itemChildrenBundle.putParcelableArrayList("itemChildren", (ArrayList<? extends Parcelable>) itemChildren);
	    dest.writeBundle(itemChildrenBundle);
		dest.writeInt(this.id);
		dest.writeString(this.title);
		dest.writeString(this.subtitle);
		dest.writeString(this.thumbnail);
		dest.writeInt(this.parent_id);
		
		Bundle extraFieldsBundle = new Bundle();
		extraFieldsBundle.putParcelable(EXTRA_FIELDS_PARCEL, this.extra_fields);
		dest.writeBundle(extraFieldsBundle);
	
		dest.writeString(this.label_title);
		dest.writeString(this.label_subtitle);
		dest.writeInt((this.leaf) ? 0 : 1); // Wirte 0 for true and 1 for false
		dest.writeString(this.description);
		dest.writeString(this.image);
		dest.writeInt((this.sponsored) ? 0 : 1);
		dest.writeInt((this.paying_customer) ? 0 : 1);
		dest.writeCharArray(new char[]{this.rank});
		dest.writeString(this.color);
		dest.writeInt(this.color_int);
		dest.writeString(this.marker_image);
		dest.writeString(this.cat_type);
		dest.writeInt(this.group);
		
		Bundle specialDaysBundle = new Bundle();
		specialDaysBundle.putParcelableArrayList(SPECIAL_DAYS_PARCEL, (ArrayList<? extends Parcelable>) this.special_days);
		dest.writeBundle(specialDaysBundle);
		
		Bundle openingPeriodBundle = new Bundle();
		openingPeriodBundle.putParcelableArrayList(OPENING_PERIOD_PARCEL, (ArrayList<? extends Parcelable>)this.opening_periods);
		dest.writeBundle(openingPeriodBundle);
		
		dest.writeInt(this.orderPos);
		// The status field is written too, so a non-zero status survives the trip, and getStatus
		// on the copy returns it without recomputing as long as the copy has opening periods.
		dest.writeInt(this.status);
		dest.writeString(this.nextOpeningHour);
		dest.writeInt(this.numberOfChildren);
		
		Bundle sourcesBundle = new Bundle();
		sourcesBundle.putParcelableArrayList(SOURCES_PARCEL, (ArrayList<? extends Parcelable>)this.sources);
		dest.writeBundle(sourcesBundle);
		
		dest.writeInt((this.has_ExtraFields) ? 0 : 1);
		dest.writeInt((this.has_OpeningPeriods) ? 0 : 1);
		dest.writeInt((this.has_SpecialDays) ? 0 : 1);
		dest.writeInt((this.has_Sources) ? 0 : 1);
		dest.writeIntArray(this.itinerary);
		dest.writeDouble(amerigo_priority);
		dest.writeIntArray(amerigo_hours);
		dest.writeInt((this.amerigable) ? 0 : 1);
		
		dest.writeString(this.root_icon);
		dest.writeInt(this.root_id);
		dest.writeString(this.root_name);
		dest.writeString(this.parent_name); 
		
		dest.writeString(this.source_preview);
		dest.writeString(this.local_tip_content);
		dest.writeString(this.local_tip_user);
		dest.writeString(this.local_tip_avatar);
	}
	/**
	 * Required by the Parcelable contract; createFromParcel hands over to the Parcel constructor,
	 * which must stay in step with writeToParcel.
	 */
	public static final Parcelable.Creator<ItemChildren> CREATOR = new Parcelable.Creator<ItemChildren>() {

		@Override
		public ItemChildren createFromParcel(Parcel source) {
			return new ItemChildren(source); // Costruttore parcel
		}

		@Override
		public ItemChildren[] newArray(int size) {
			return new ItemChildren[size];
		}
	};
	
	/**
	 * Builds a one-line dump for logs, with nested periods, special days and sources included;
	 * printListItemChildren uses it for every node.
	 */
	public String toString() 
	{
		/* Mostro in un modo piu umano le informazioni dell'ItemChildren */
		
		StringBuilder buf = new StringBuilder();
    	buf.append("ItemChildren[");
    	/******* Campi base ItemChild *********/
		buf.append("TITLE: ").append(title).append(", ");
    	buf.append("SUBTITLE: ").append(subtitle).append(", ");
    	buf.append("LABEL_TITLE: ").append(label_title).append(", ");
    	buf.append("LABEL_SUBTITLE: ").append(label_subtitle).append(", ");;
    	buf.append("ID: ").append(id).append(", ");
    	buf.append("THUMBNAIL: ").append(thumbnail).append(", ");
    	buf.append("ROOT_ICON: ").append(root_icon).append(", ");
    	buf.append("MARKER_IMAGE: ").append(marker_image).append(", ");
    	buf.append("IMAGE: ").append(image).append(", ");
    	buf.append("DESCRIPTION: ").append(description).append(", ");
    	buf.append("NUMERO FIGLI: ");
    	if(itemChildren == null)
    	{
    		buf.append("N.D.");
    	} 
    	else
    	{
    		buf.append(itemChildren.size());
    	}
    	buf.append(", ");
    	
    	
    	buf.append("LEAF: ");
    	if(leaf) {
    		buf.append("Sì");
    	} else {
    		buf.append("No");
    	}
    	buf.append(", ");
    	buf.append("SPONSORED: ");
    	if(sponsored) {
    		buf.append("Sì");
    	} else {
    		buf.append("No");
    	}
    	buf.append("PAYING: ");
    	if(paying_customer) {
    		buf.append("Sì");
    	} else {
    		buf.append("No");
    	}
    	
    	//Itinerary
    	if(itinerary != null)
    	{
    		buf.append("ITINERARY [");
    	
    		int n = itinerary.length;
    		for(int i=0; i<n; i++){
    			buf.append(itinerary[i]);
    		
    			if(i != n-1) buf.append(", ");
    		}
    		buf.append("], ");
    	}
    	
    	buf.append(", ");
    	if (sources != null)
    		buf.append("SOURCES: ").append(sources.toString()).append(",");
    	buf.append("ORDER: ").append(orderPos).append(", ");
    	buf.append("RANK: ").append(String.valueOf(rank)).append(", ");
    	
    	buf.append("CAT_TYPE: ").append(cat_type).append(", ");
    	buf.append("GROUP: ").append(group).append(", ");
    	
    	// Masks off the alpha byte and prints six hex digits, so 0xff888888 is shown as 0x888888.
    	buf.append("COLOR: ").append("0x").append(String.format("%06X",(0xFFFFFF & color_int))).append(", ");
    	buf.append("PARENT_ID: ").append(parent_id).append(", ");
    	buf.append("ROOT_ID: ").append(root_id).append(", ");
    	buf.append("ROOT_NAME: ").append(root_name).append(", ");
    	buf.append("PARENT_NAME: ").append(parent_name).append(", ");
    	buf.append("SOURCE_PREVIEW: ").append(source_preview).append(", ");
    	buf.append("STATUS: ");
    	// Shows the status field only. getStatus does not write this field, so it holds the
    	// constructor default or a value carried over from a Parcel, and PERIOD_NOT_AVAILABLE
    	// prints as N.D.
    	switch(status){
    		case OPEN:
    			buf.append("Aperto");
    			break;
    		case CLOSED:
    			buf.append("Chiuso");
    			break;
    		case OPENING_AT:
    			buf.append("Apre alle ").append(getNextOpeningHour());
    			break;
    		default:
    			buf.append("N.D.");
    			break;
    	}
    	
    	buf.append(", ");
    	
    	buf.append("HAS_EXTRA_FIELDS: ").append(has_ExtraFields).append(",");	
    	
    	/********* Stampo gli extra fields *********/
    	if(hasExtraFields())
    		buf.append(getExtraFields().toString()).append(", ");
    	if(hasOpeningPeriod())
    	{
    		buf.append("HAS_OPENINGPERIODS: ").append(has_OpeningPeriods).append(", ");
    		for(OpeningPeriod op_period : getOpeningPeriod())
    			buf.append(op_period.toString()).append(", ");
    	}
    	
    	if(hasSpecialDays()) 
    	{
    		buf.append("HAS_SPECIALDAYS: ").append(has_SpecialDays).append(", ");
    		for(SpecialDays sp : getSpecialDays())
    			buf.append(sp.toString());
    	}
    	
    	buf.append(", ");
    	
    	if(hasSources())
    	{
    		buf.append("HAS_SOURCES: ").append(has_Sources).append(", ");
    		for(Source s : getSources())
    			buf.append(s.toString()).append(", ");
    	}
    	
    	buf.append(", ");
    	buf.append("NUMERO FIGLI: ").append(numberOfChildren);
    	
    	
    	// Informazioni itinerari
    	
    	buf.append(", ");
    	buf.append("AMERIGO_PRIORITY: ").append(amerigo_priority);
    	buf.append(", ");
    	if(hasAmerigoHours())
    	{
    		buf.append("AMERIGO_HOURS [");
    	
    		int n = amerigo_hours.length;
    		for(int i=0; i<n; i++)
    		{
    			buf.append(amerigo_hours[i]);
    		
    			if(i != n-1) 
    				buf.append(", ");
    		}
    		buf.append("], ");
    	}
    	
    	buf.append(", ");
    	buf.append("AMERIGABLE: ").append(amerigable);
    	buf.append(", ");
    	buf.append("LOCAL_TIP_CONTENT: ").append(local_tip_content).append(", ");
    	buf.append("LOCAL_TIP_USER: ").append(local_tip_user).append(", ");
    	buf.append("LOCAL_TIP_AVATAR: ").append(local_tip_avatar);
    	buf.append("]");
		
		return buf.toString();
	}
	
	// Stampo una lista di itemchildren, ricorsivamente sui figli
	public static void printListItemChildren(List<ItemChildren> items)
	{
		// Logs depth first, each node followed by its loaded children before the next sibling;
		// null or empty lists log nothing.
		if(items != null && items.size() > 0)
			for(ItemChildren ic : items)
			{
				Log.d(TAG, ic.toString());
				if(ic.hasItemChildren())
					printListItemChildren(ic.getItemChildren());
			}
	}

	public int getOrderInBrothers(){
		return orderPos;
	}
	
	/***************************** METODI SUL DB ************************************/
	
	// Implementazione dei vari metodi astratti 
	protected ContentValues fromDBObjectToContentValues()
	{
		ContentValues cv = new ContentValues();

		// Campi dell'item
		cv.put(ID, id);
		cv.put(TITLE, title);
		cv.put(SUBTITLE, subtitle);
		cv.put(THUMBNAIL, thumbnail);
		cv.put(PARENT_ID, parent_id);
		cv.put(LABEL_TITLE, label_title);
		cv.put(LABEL_SUBTITLE, label_subtitle);
		cv.put(LEAF, leaf);
		cv.put(DESCRIPTION, description);
		cv.put(IMAGE, image);
		cv.put(MARKER_IMAGE, marker_image);
		cv.put(GROUP, group);
		cv.put(CAT_TYPE, cat_type);
		cv.put(SPONSORED, sponsored);
		cv.put(PAYING, paying_customer);
		cv.put(RANK, String.valueOf(rank)); 
		cv.put(SOURCE_PREVIEW, source_preview);
		
		/* Parsing stringa in color int */
		color_int = Color.parseColor(color);
		cv.put(COLOR, color_int);
		
		//Navigation params
		
		cv.put(AMERIGO_PRIORITY, amerigo_priority);
		
		// Arrays become comma-joined text, e.g. {8,9,18} as "8,9,18". Absent arrays are stored as
		// SQL NULL, which the cursor reader tests with isNull.
		if(hasAmerigoHours()) 
			cv.put(AMERIGO_HOURS, concatenateIntArray(amerigo_hours));
		else
			cv.putNull(AMERIGO_HOURS);
					
		cv.put(AMERIGABLE, amerigable);
		cv.put(ORDERPOS, orderPos); // ordine all'interno del suo ramo di appartenenza
		
		/********* Campi ExtraFields (non vitali) *********/	
		
		cv.put(SITOWEB, extra_fields.getSitoWeb());
		cv.put(INDIRIZZO, extra_fields.getIndirizzo());
		cv.put(LATLON, extra_fields.getLatLon());
		cv.put(EMAIL, extra_fields.getEmail());
		cv.put(SCONTO_DESC, extra_fields.getScontoDescription());
		cv.put(SCONTO_LABEL, extra_fields.getScontoLabel());
		cv.put(TELEFONO, extra_fields.getTelefono());

		if(hasItinerary())		
			cv.put(ITINERARY, concatenateIntArray(itinerary));
		else
			cv.putNull(ITINERARY);
		
		if(extra_fields.hasSeason())
			cv.put(SEASON, concatenateIntArray(extra_fields.getSeason()));
		else
			cv.putNull(SEASON);
		
		if(extra_fields.hasWeather())
			cv.put(WEATHER, concatenateIntArray(extra_fields.getWeather()));
		else
			cv.putNull(WEATHER);
		
		cv.put(LOCALITA, extra_fields.getLocalita());
		cv.put(NSTELLE, extra_fields.getNStelle());
		
		if(extra_fields.hasFasciaPrezzo())
		{
			cv.put(FASCIAPREZZO_MIN, extra_fields.getMinimoFasciaPrezzo());
			cv.put(FASCIAPREZZO_MAX, extra_fields.getMassimoFasciaPrezzo());
		}
		else
		{
			cv.putNull(FASCIAPREZZO_MIN);
			cv.putNull(FASCIAPREZZO_MAX);
		}
		if(extra_fields.hasPhotogallery())	
			cv.put(PHOTOGALLERY, concatenateStringArray(extra_fields.getPhotogallery()));		
		else
			cv.putNull(PHOTOGALLERY);
		cv.put(LINKFACEBOOK, extra_fields.getLinkFacebook());
		cv.put(LINKTWITTER, extra_fields.getLinkTwitter());
		cv.put(ALLEGATO, extra_fields.getAllegato());
		
		if(extra_fields.hasPrenota())
		{
			cv.put(PRENOTA_TYPE, extra_fields.getPrenotaType());
			cv.put(PRENOTA_URL, extra_fields.getPrenotaURL());
		}
		else
		{
			cv.putNull(PRENOTA_TYPE);
			cv.putNull(PRENOTA_URL);
		}
		
		cv.put(ACCESSIBILE, extra_fields.getAccessibile());
		
		if(extra_fields.hasAltroTelefono())
			cv.put(ALTRO_TELEFONO, extra_fields.getAltroTelefono());
		else
			cv.putNull(ALTRO_TELEFONO);
		
		// Writes numberOfChildren when a child list is loaded and 0 otherwise;
		// executeSQLiteStatement writes the list size instead.
		if(hasItemChildren())
			cv.put(NUMBER_OF_CHILDREN, numberOfChildren);
		else
			cv.put(NUMBER_OF_CHILDREN, 0);

		cv.put(HAS_EXTRA_FIELDS, has_ExtraFields);
		cv.put(HAS_OPENING_PERIODS, has_OpeningPeriods);
		cv.put(HAS_SPECIAL_DAYS, has_SpecialDays);
		cv.put(HAS_SOURCES, has_Sources);
		
		if(extra_fields.hasAltro())
		{
			cv.put(ALTRO_LABEL, extra_fields.getAltroLabel());
			cv.put(ALTRO_VALUE, extra_fields.getAltroValue());
		}
		else
		{
			cv.putNull(ALTRO_LABEL);
			cv.putNull(ALTRO_VALUE);	
		}
		
		// Coordinates are written both as the latlon text above and as separate numeric columns
		// for the box queries.
		if(extra_fields.hasLatitudineLongitudine())
		{
			cv.put(LATITUDE, extra_fields.getLatitudine());
			cv.put(LONGITUDE, extra_fields.getLongitudine());
		}
		else
		{
			cv.putNull(LATITUDE);
			cv.putNull(LONGITUDE);
		}
		
		cv.put(ROOT_ICON, root_icon);
		cv.put(ROOT_ID, root_id);
		cv.put(ROOT_NAME, root_name);
		cv.put(PARENT_NAME, parent_name);
		cv.put(LOCAL_TIP_CONTENT, local_tip_content);
		cv.put(LOCAL_TIP_USER, local_tip_user);
		cv.put(LOCAL_TIP_AVATAR, local_tip_avatar);
		
		return cv;
	}
	/**
	 * Column order here differs from the insert statement, which names its columns, so only the
	 * names must agree. SQLite does not enforce VARCHAR lengths, so longer texts are kept whole.
	 */
	public static String getSQLCreation()
	{
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ").append(TABLE_NAME).append("(");
		// id is INTEGER PRIMARY KEY, so a second row with the same id breaks the key; update()
		// takes a -1 insert result as the signal to update by id instead.
		sql.append(ID).append(" INTEGER PRIMARY KEY,");
		sql.append(TITLE).append(" VARCHAR(25),");
		sql.append(SUBTITLE).append(" VARCHAR(25),");
		sql.append(THUMBNAIL).append(" VARCHAR(25),");
		sql.append(PARENT_ID).append(" INTEGER,");
		sql.append(LABEL_TITLE).append(" VARCHAR(25),");
		sql.append(LABEL_SUBTITLE).append(" VARCHAR(25),");
		sql.append(DESCRIPTION).append(" VARCHAR(25),");
		sql.append(IMAGE).append(" VARCHAR(25),");
		sql.append(MARKER_IMAGE).append(" VARCHAR(25), ");
		sql.append(CAT_TYPE).append(" VARCHAR(25), ");
		sql.append(GROUP).append(" INTEGER, ");
		sql.append(SPONSORED).append(" INTEGER,");
		sql.append(PAYING).append(" INTEGER,");
		sql.append(RANK).append(" VARCHAR(1),");
		sql.append(COLOR).append(" INTEGER,");
		sql.append(LEAF).append(" INTEGER,");
		sql.append(ORDERPOS).append(" INTEGER,");

		/************* EXTRAFIELDS *************/
		
		sql.append(SITOWEB).append(" VARCHAR(25),");
		sql.append(INDIRIZZO).append(" VARCHAR(25),");
		sql.append(LATLON).append(" VARCHAR(25),");
		
		/* SCONTI */
		sql.append(SCONTO_DESC).append(" VARCHAR(25),");
		sql.append(SCONTO_LABEL).append(" VARCHAR(25),");
		
		sql.append(EMAIL).append(" VARCHAR(25),");
		sql.append(TELEFONO).append(" VARCHAR(25),");
		sql.append(ALTRO_TELEFONO).append(" VARCHAR(25), ");
		sql.append(SEASON).append(" VARCHAR(25),");
		sql.append(WEATHER).append(" VARCHAR(25),");
		sql.append(LOCALITA).append(" VARCHAR(25),");
		sql.append(NSTELLE).append(" VARCHAR(5),");
		sql.append(FASCIAPREZZO_MIN).append(" INTEGER,");
		sql.append(FASCIAPREZZO_MAX).append(" INTEGER,");
		sql.append(PHOTOGALLERY).append(" VARCHAR(25),");
		sql.append(LINKFACEBOOK).append(" VARCHAR(25),");
		sql.append(LINKTWITTER).append(" VARCHAR(25),");
		sql.append(ALLEGATO).append(" VARCHAR(25),");
		sql.append(PRENOTA_TYPE).append(" VARCHAR(25),");
		sql.append(PRENOTA_URL).append(" VARCHAR(25),");
		sql.append(ACCESSIBILE).append(" INTEGER,");
		sql.append(ALTRO_LABEL).append(" VARCHAR(25), ");
		sql.append(ALTRO_VALUE).append(" VARCHAR(25), ");
		sql.append(NUMBER_OF_CHILDREN).append(" INTEGER,");
		sql.append(HAS_EXTRA_FIELDS).append(" INTEGER,");
		sql.append(HAS_OPENING_PERIODS).append(" INTEGER,");
		sql.append(HAS_SPECIAL_DAYS).append(" INTEGER,");
		
		// Coord geografiche
		sql.append(LATITUDE).append(" REAL,");
		sql.append(LONGITUDE).append(" REAL,");
		sql.append(ITINERARY).append(" VARCHAR(25),");
		
		sql.append(AMERIGO_PRIORITY).append(" REAL, ");
		sql.append(AMERIGO_HOURS).append(" VARCHAR(25), ");
		sql.append(AMERIGABLE).append(" INTEGER,");
		
		// Aggiunta icona alla root come info
		sql.append(ROOT_ICON).append(" VARCHAR(25),");
		sql.append(ROOT_ID).append(" INTEGER,");
		sql.append(ROOT_NAME).append(" VARCHAR(25), ");
		sql.append(PARENT_NAME).append(" VARCHAR(25), ");
		sql.append(HAS_SOURCES).append(" INTEGER, ");
		sql.append(SOURCE_PREVIEW).append(" VARCHAR(25), ");
		sql.append(LOCAL_TIP_CONTENT).append(" VARCHAR(25), ");
		sql.append(LOCAL_TIP_USER).append(" VARCHAR(25), ");
		sql.append(LOCAL_TIP_AVATAR).append(" VARCHAR(25)");
		

		sql.append(");");

		
		return sql.toString();
	}
	
	protected boolean deleteObject(Context _context)
	{
		// True when at least one row with this id was removed.
		return ( (CategoryDBManager.delete(TABLE_NAME, ID + " = ?", new String[]{String.valueOf(id)})) > 0 );
	}
	
	/**
	 * Opens the database and tries an insert; when that returns -1, it updates the row with the
	 * same id. The database is closed on every path, and false comes back only when both calls
	 * return -1.
	 */
	public boolean update(Context _context)
	{
		ContentValues values = fromDBObjectToContentValues();
		CategoryDBManager.openWritableDB(_context);
		boolean res = true;
		if (CategoryDBManager.insert(TABLE_NAME, values) != -1)
			CategoryDBManager.closeDB();
		else if (CategoryDBManager.update(TABLE_NAME, values, ID + " = ?", new String[]{String.valueOf(id)}) != -1)
			CategoryDBManager.closeDB();
		else
		{
			CategoryDBManager.closeDB();
			res = false;
		}
		return res;
	}
	
	/**
	 * La stessa della precedente con l'unica differenza che il DB
	 * non è gestito tramite l'operatore di apertura e chiusura.
	 * (Eseguo l'apertura e chiuasura nella funzione chiamante.
	 */
	public boolean updateOnAlreadyOpenedDB(Context _context)
	{
		// Same insert-then-update order as update, with the caller keeping the database open
		// across many calls.
		ContentValues values = fromDBObjectToContentValues();
		boolean res;
		if(CategoryDBManager.insert(TABLE_NAME, values) != -1)
			res = true;
		else if(CategoryDBManager.update(TABLE_NAME, values, ID + " = ?", new String[]{String.valueOf(id)}) != -1)
			res = true;
		else
			res = false;
		return res;
	}
	
	/**
	 * Writes a whole category tree in one writable session. The top-level list gets parent_name
	 * "root", root_id 1 and root_name "root". removePragmaSynchronous and enablePragmaSynchronous
	 * bracket the walk, so the two must stay paired around it. The row count logged afterwards
	 * opens its own read session.
	 */
	public static void saveCategoryToDb(Context context, Category category)
	{
		Log.d(TAG, "saveCategoryToDb");

		long tempoIniziale = System.currentTimeMillis();
		
		CategoryDBManager.openWritableDB(context);
		CategoryDBManager.removePragmaSynchronous();
		saveListItemChildrenToDb(context, category.getItemChildren(), "root", 1,"root");
		CategoryDBManager.enablePragmaSynchronous();
		CategoryDBManager.closeDB();
		
		Log.d(TAG, "TEMPO IMPIEGATO MS: " + (System.currentTimeMillis()-tempoIniziale));
		Log.d(TAG, "NUMERO ELEMENTI: " + getNumberElements(context));
		
	}
	
	private static void saveListItemChildrenToDb(Context context, List<ItemChildren> list, String parent_name, int root_id, String root_name)
	{
		// Inserts the whole sibling list first, then descends into each non-leaf in order, so a
		// parent row is written before its children. Every non-leaf must have a non-null child
		// list and a cat_type that getCatType accepts. A CATEGORY_ROOT child's id and title become
		// root_id and root_name for its subtree; the local variables keep those values for the
		// siblings that follow.
		insertListItemChildren(context, list, parent_name, root_id, root_name);
	
		for(ItemChildren ic : list)
		{
			if(!ic.isLeaf())
			{
				if(ic.getCatType() == CategoryItemChildren.CATEGORY_ROOT)
				{
					root_id = ic.getId();
					root_name = ic.getTitle();
				}
				
				saveListItemChildrenToDb(context, ic.getItemChildren(), ic.getTitle(), root_id, root_name);
			}
		}
	}
	
	// Ritorna la stringa formattata in base al contenuto dell'array
	private static String concatenateIntArray(int[] array){
		// Joins with commas and no spaces, e.g. {3,7,12} gives "3,7,12"; the readers split on ","
		// to reverse it.
		StringBuilder sb = new StringBuilder();
		int n = array.length;

		for(int i=0; i<n; i++){
			sb.append(array[i]);

			if(i != n-1) sb.append(",");
		}

		return sb.toString();
	}
	
	// Ritorna la stringa formattata in base al contenuto dell'array
	private static String concatenateStringArray(String[] array){
		// Same joining for strings. Elements must not contain commas, because extractFromCursor
		// splits the photogallery text on them.
		StringBuilder sb = new StringBuilder();
		int n = array.length;

		for(int i=0; i<n; i++){
			sb.append(array[i]);

			if(i != n-1) sb.append(",");
		}

		return sb.toString();
	}

	// Ritorna il vettore formattato in base alla stringa ottenuta dal db
	private static int[] parseIntArrayFromStringArray(String[] content){
		// Turns the pieces of a comma-split column back into ints, e.g. {"3","7","12"} gives
		// {3,7,12}. A NumberFormatException is caught and sets the array reference to null.
		int[] array = new int[content.length];
		int n = content.length;

		for(int i=0; i<n; i++){
			try {
				array[i] = Integer.parseInt(content[i]);
			} catch (NumberFormatException e) {
				array = null;
			}
		}
		return array;
	}
	
	/************************************** METODI USATI PER ESTRARRE ENTITa' DAL CURSOR *************************************/
	
	private static int idColIndex;
	/**
	 * Column positions shared by all reads in the process. setColumnIndex fills them from a cursor
	 * and extractFromCursor uses them, so they must be set for each cursor before its rows are
	 * read. Every query here selects *, so all cursors share one layout.
	 */
	private static int titleColIndex;
	private static int subtitleColIndex;
	private static int thumbnailColIndex;
	private static int parentIdCoIndex;
	private static int labelTitleColIndex;
	private static int labelSubTitleColIndex;
	private static int leafColIndex;
	private static int descriptionColIndex;
	private static int imageColIndex;
	private static int sponsoredColIndex;
	private static int rankColIndex;
	private static int colorColIndex;
	private static int amerigoPriorityIndex;
	private static int amerigoHoursIndex;
	private static int amerigableIndex;
	private static int markerimageColIndex;
	
	private static int sitowebColIndex;
	private static int indirizzoColIndex;
	private static int latlonColIndex;
	private static int emailColIndex;
	private static int telefonoColIndex;
	private static int seasonColIndex;
	private static int weatherColIndex;
	private static int localitaColIndex;
	private static int nStelleColIndex;
	private static int fasciaPrezzoMinColIndex;
	private static int fasciaPrezzoMaxColIndex;
	private static int photogalleryColIndex;
	private static int linkFacebookColIndex;
	private static int linkTwitterColIndex;
	private static int allegatoColIndex;
	private static int prenotaTypeColIndex;
	private static int prenotaURLColIndex;
	private static int accessibileColIndex;
	private static int altrolabelColIndex;
	private static int altrovalueColIndex;
	private static int altrotelefonoColIndex;
	private static int numberOfChildrenIndex;
	private static int hasExtraFieldsIndex;
	private static int hasOpeningPeriodsIndex;
	private static int hasSpecialDaysIndex;
	
	private static int itineraryColIndex;
	private static int catTypeColIndex;
	private static int groupColIndex;
	private static int orderPosColIndex;
	private static int rootIconColIndex;
	private static int rootIdColIndex;
	private static int rootNameColIndex;
	private static int parentNameColIndex;
	
	private static int scontoDescColIndex;
	private static int scontoLabelColIndex;
	private static int payingColIndex;

	private static int hasSourcesIndex;
	private static int sourcePreviewColIndex;
	
	private static int localTipContentColIndex;
	private static int localTipUserColIndex;
	private static int localTipAvatarColIndex;
	// Memorizza gli indici delle colonne del cursore
	private static void setColumnIndex(Cursor cursor){
		// getColumnIndex returns -1 for a name the cursor lacks, so every name read here must
		// exist as a column of the Category table.
		titleColIndex = cursor.getColumnIndex(TITLE);
		subtitleColIndex = cursor.getColumnIndex(SUBTITLE);
		thumbnailColIndex = cursor.getColumnIndex(THUMBNAIL);
		idColIndex = cursor.getColumnIndex(ID);
		parentIdCoIndex = cursor.getColumnIndex(PARENT_ID);
		labelTitleColIndex = cursor.getColumnIndex(LABEL_TITLE);
		labelSubTitleColIndex = cursor.getColumnIndex(LABEL_SUBTITLE);
		leafColIndex = cursor.getColumnIndex(LEAF);
		descriptionColIndex = cursor.getColumnIndex(DESCRIPTION);
		imageColIndex = cursor.getColumnIndex(IMAGE);
		markerimageColIndex = cursor.getColumnIndex(MARKER_IMAGE);
		catTypeColIndex = cursor.getColumnIndex(CAT_TYPE);
		groupColIndex = cursor.getColumnIndex(GROUP);
		sponsoredColIndex = cursor.getColumnIndex(SPONSORED);
		payingColIndex = cursor.getColumnIndex(PAYING);
		rankColIndex = cursor.getColumnIndex(RANK);
		colorColIndex = cursor.getColumnIndex(COLOR);
		/* Campi per distingueresenza root e itinerari in ricerca */
		orderPosColIndex = cursor.getColumnIndex(ORDERPOS);
		rootIconColIndex = cursor.getColumnIndex(ROOT_ICON);
		rootIdColIndex = cursor.getColumnIndex(ROOT_ID);
		rootNameColIndex = cursor.getColumnIndex(ROOT_NAME);
		parentNameColIndex = cursor.getColumnIndex(PARENT_NAME);
		
		/* Campi specifici per gli itinerari */
		amerigoPriorityIndex = cursor.getColumnIndex(AMERIGO_PRIORITY);
		amerigoHoursIndex = cursor.getColumnIndex(AMERIGO_HOURS);
		amerigableIndex = cursor.getColumnIndex(AMERIGABLE);
		
		// Extra Fields
		
		sitowebColIndex = cursor.getColumnIndex(SITOWEB);
		indirizzoColIndex = cursor.getColumnIndex(INDIRIZZO);
		latlonColIndex = cursor.getColumnIndex(LATLON);
		scontoDescColIndex = cursor.getColumnIndex(SCONTO_DESC);
		scontoLabelColIndex = cursor.getColumnIndex(SCONTO_LABEL);
		emailColIndex = cursor.getColumnIndex(EMAIL);
		telefonoColIndex = cursor.getColumnIndex(TELEFONO);
		seasonColIndex = cursor.getColumnIndex(SEASON);
		weatherColIndex = cursor.getColumnIndex(WEATHER);
		localitaColIndex = cursor.getColumnIndex(LOCALITA);
		nStelleColIndex = cursor.getColumnIndex(NSTELLE);
		fasciaPrezzoMinColIndex = cursor.getColumnIndex(FASCIAPREZZO_MIN);
		fasciaPrezzoMaxColIndex = cursor.getColumnIndex(FASCIAPREZZO_MAX);
		photogalleryColIndex = cursor.getColumnIndex(PHOTOGALLERY);
		linkTwitterColIndex = cursor.getColumnIndex(LINKTWITTER);
		linkFacebookColIndex = cursor.getColumnIndex(LINKFACEBOOK);
		prenotaTypeColIndex = cursor.getColumnIndex(PRENOTA_TYPE);
		prenotaURLColIndex = cursor.getColumnIndex(PRENOTA_URL);
		allegatoColIndex = cursor.getColumnIndex(ALLEGATO);
		accessibileColIndex = cursor.getColumnIndex(ACCESSIBILE);
		altrotelefonoColIndex = cursor.getColumnIndex(ALTRO_TELEFONO);
		altrolabelColIndex = cursor.getColumnIndex(ALTRO_LABEL);
		altrovalueColIndex = cursor.getColumnIndex(ALTRO_VALUE);
		
		itineraryColIndex = cursor.getColumnIndex(ITINERARY);
		numberOfChildrenIndex = cursor.getColumnIndex(NUMBER_OF_CHILDREN);
		hasExtraFieldsIndex = cursor.getColumnIndex(HAS_EXTRA_FIELDS);
		hasOpeningPeriodsIndex = cursor.getColumnIndex(HAS_OPENING_PERIODS);
		hasSpecialDaysIndex = cursor.getColumnIndex(HAS_SPECIAL_DAYS);
		hasSourcesIndex = cursor.getColumnIndex(HAS_SOURCES);
		
		sourcePreviewColIndex = cursor.getColumnIndex(SOURCE_PREVIEW);
		
		localTipContentColIndex	= cursor.getColumnIndex(LOCAL_TIP_CONTENT);
		localTipUserColIndex 	= cursor.getColumnIndex(LOCAL_TIP_USER);
		localTipAvatarColIndex	= cursor.getColumnIndex(LOCAL_TIP_AVATAR);
		
	}
	// Estrae un item dal cursore
	private static ItemChildren extractFromCursor(Context context, Cursor cursor)
	{
		// Reads the row the cursor is on now, so the caller positions the cursor first; it returns
		// null only for a null or empty cursor. It also runs extra queries through
		// populateItemChildren for each row that has opening periods, special days or sources.
		ItemChildren ic = null;
		if(cursor != null)
		{
			if(cursor.getCount() == 0)
			{
				Log.d(TAG, "extractFromCursor - cursor con 0 elementi");
			}
			else
			{
				ic = new ItemChildren();
				ic.id = (short) cursor.getInt(idColIndex);
				ic.title = getPossibleValueFromField(cursor, titleColIndex);
				ic.subtitle = getPossibleValueFromField(cursor, subtitleColIndex);
				ic.thumbnail = getPossibleValueFromField(cursor, thumbnailColIndex);
				ic.parent_id = cursor.getInt(parentIdCoIndex);
				ic.label_title = getPossibleValueFromField(cursor, labelTitleColIndex);
				ic.label_subtitle = getPossibleValueFromField(cursor, labelSubTitleColIndex);
				ic.description = getPossibleValueFromField(cursor, descriptionColIndex);
				ic.image = getPossibleValueFromField(cursor, imageColIndex);
				ic.marker_image = getPossibleValueFromField(cursor, markerimageColIndex);
				ic.cat_type = getPossibleValueFromField(cursor, catTypeColIndex);
				ic.group = cursor.getInt(groupColIndex);
				// Boolean columns are stored as 1 or 0 by executeSQLiteStatement; any value other
				// than 1 reads as false.
				ic.sponsored = (cursor.getInt(sponsoredColIndex) == 1) ? true : false;
				ic.paying_customer = (cursor.getInt(payingColIndex) == 1) ? true : false;
				// Only the first character of the rank text is kept; a NULL or empty column gives
				// RANK_NOT_DEFINED.
				if(getPossibleValueFromField(cursor, rankColIndex) != null && getPossibleValueFromField(cursor, rankColIndex).length() > 0)
					ic.rank = getPossibleValueFromField(cursor, rankColIndex).charAt(0);
				else
					ic.rank = RANK_NOT_DEFINED;
				
				ic.color_int = cursor.getInt(colorColIndex);
				ic.leaf = (cursor.getInt(leafColIndex) == 1) ? true : false;
				ic.orderPos = cursor.getInt(orderPosColIndex);
				ic.root_icon = cursor.getString(rootIconColIndex);
				ic.root_id = cursor.getInt(rootIdColIndex);
				ic.root_name = cursor.getString(rootNameColIndex);
				ic.parent_name = cursor.getString(parentNameColIndex);
				
				// SQL NULL means no itinerary. Other text is split on commas and parsed, so "4,9"
				// gives {4,9}.
				if(cursor.isNull(itineraryColIndex)) {
					ic.setItinerary(null);
				} else {
					String[] res = getPossibleValueFromField(cursor, itineraryColIndex).split(",");
					ic.setItinerary(parseIntArrayFromStringArray(res));
				}
				
				ic.amerigo_priority = cursor.getDouble(amerigoPriorityIndex);
				
				if(cursor.isNull(amerigoHoursIndex)) {
					ic.amerigo_hours = null;
				} else {
					String[] res = getPossibleValueFromField(cursor, amerigoHoursIndex).split(",");
					ic.setAmerigoHours(parseIntArrayFromStringArray(res));
				}
				
				ic.amerigable = (cursor.getInt(amerigableIndex) == 1) ? true : false;
				
				ic.local_tip_content = cursor.getString(localTipContentColIndex);
				ic.local_tip_user = cursor.getString(localTipUserColIndex);
				ic.local_tip_avatar = cursor.getString(localTipAvatarColIndex);

				ic.has_ExtraFields = (cursor.getInt(hasExtraFieldsIndex) == 1) ? true : false;
				// Extra fields are rebuilt only when has_extra_fields is 1. Otherwise extra_fields
				// stays null, and hasExtraFields, hasPosition and getLocation report no data.
				if(ic.has_ExtraFields)
				{
					ic.extra_fields = new ExtraFields();
					ic.extra_fields.setSitoWeb(getPossibleValueFromField(cursor, sitowebColIndex));
					ic.extra_fields.setIndirizzo(getPossibleValueFromField(cursor, indirizzoColIndex));
					ic.extra_fields.setLatLon(getPossibleValueFromField(cursor, latlonColIndex));
					ic.extra_fields.setScontoDescription(getPossibleValueFromField(cursor, scontoDescColIndex));
					ic.extra_fields.setScontoLabel(getPossibleValueFromField(cursor, scontoLabelColIndex));
					ic.extra_fields.setEmail(getPossibleValueFromField(cursor, emailColIndex));
					ic.extra_fields.setTelefono(getPossibleValueFromField(cursor, telefonoColIndex));
					ic.extra_fields.setAltroTelefono(getPossibleValueFromField(cursor, altrotelefonoColIndex));
					
					if(cursor.isNull(seasonColIndex)) {
						ic.extra_fields.setSeason(null);
					} else {
						String[] res = getPossibleValueFromField(cursor, seasonColIndex).split(",");
						ic.extra_fields.setSeason(parseIntArrayFromStringArray(res));
					}
					
					if(cursor.isNull(weatherColIndex)) { 
						ic.extra_fields.setWeather(null);
					} else {
						String[] res = getPossibleValueFromField(cursor, weatherColIndex).split(",");
						ic.extra_fields.setWeather(parseIntArrayFromStringArray(res));
					}

					ic.extra_fields.setLocalita(getPossibleValueFromField(cursor, localitaColIndex));
					ic.extra_fields.setNStelle(getPossibleValueFromField(cursor, nStelleColIndex));
					
					// Price range, booking and the other label/value pair are restored only when
					// both of their columns are non-null: min 10 and max 30 give {10, 30}, and one
					// NULL drops the pair.
					if(cursor.isNull(fasciaPrezzoMinColIndex) || cursor.isNull(fasciaPrezzoMaxColIndex)) {
						ic.extra_fields.setFasciaPrezzo(null);
					} else {
						int array[] = {cursor.getInt(fasciaPrezzoMinColIndex), cursor.getInt(fasciaPrezzoMaxColIndex)};
						ic.extra_fields.setFasciaPrezzo(array);
					}
				
					if(cursor.isNull(photogalleryColIndex)) {
						ic.extra_fields.setPhotogallery(null);
					} else {
						ic.extra_fields.setPhotogallery(getPossibleValueFromField(cursor, photogalleryColIndex).split(","));
					}
									
					ic.extra_fields.setLinkTwitter(getPossibleValueFromField(cursor, linkTwitterColIndex));
					ic.extra_fields.setLinkFacebook(getPossibleValueFromField(cursor, linkFacebookColIndex));
					ic.extra_fields.setAllegato(getPossibleValueFromField(cursor, allegatoColIndex));
					
					if(cursor.isNull(prenotaTypeColIndex) || cursor.isNull(prenotaURLColIndex))
					{
						ic.extra_fields.setPrenota(null);
					}
					else
					{
						String[] prenota = {getPossibleValueFromField(cursor, prenotaTypeColIndex), 
								getPossibleValueFromField(cursor, prenotaURLColIndex)};
						ic.extra_fields.setPrenota(prenota);

					}
					ic.extra_fields.setAccessibile((cursor.getInt(accessibileColIndex) == 1) ? true : false);
					
					if(cursor.isNull(altrolabelColIndex) || cursor.isNull(altrovalueColIndex))
					{
						ic.extra_fields.setAltro(null);
					}
					else
					{
						String[] altro = {getPossibleValueFromField(cursor, altrolabelColIndex), 
								getPossibleValueFromField(cursor, altrovalueColIndex)};
						ic.getExtraFields().setAltro(altro);
					}
				}
				
				// numberOfChildren comes from the row while the child list itself stays unloaded;
				// getChildren fetches it by parent id.
				ic.numberOfChildren = cursor.getInt(numberOfChildrenIndex);
				ic.has_OpeningPeriods = (cursor.getInt(hasOpeningPeriodsIndex) == 1) ? true : false;
				ic.has_SpecialDays = (cursor.getInt(hasSpecialDaysIndex) == 1) ? true : false;

				ic.has_Sources = (cursor.getInt(hasSourcesIndex) == 1) ? true : false;
				ic.source_preview = cursor.getString(sourcePreviewColIndex);
				
				// Runs after the flags are set, because populateItemChildren reads them to decide
				// which tables to query.
				populateItemChildren(context, ic);
			}
		}
		
		return ic;
	}
	// estraggo pi entita' da un cursor e le pongo in una lista
	private static ArrayList<ItemChildren> extractMultipleElementsFromCursor(Context context, Cursor cursor){
		// Moves to the first row, sets the shared column indexes, collects one item per row and
		// closes the cursor; a null or empty cursor yields an empty list, never null.
		ArrayList<ItemChildren> array;
		if(cursor != null && cursor.getCount() != 0){

			cursor.moveToFirst();
			array = new ArrayList<ItemChildren>();

			setColumnIndex(cursor);

			while(!cursor.isAfterLast()){
				array.add(extractFromCursor(context, cursor));
				cursor.moveToNext();
			}

			cursor.close();			
		} 
		else
			array = new ArrayList<ItemChildren>();

		return array;
	}


	/***************************** METODI USATI PER RIMPIRE L'ENTITa' E CREARE ARRAY DI CATEGORIE *************************************/
	//inserisco un array di item nella tabella Category
	private static void insertListItemChildren(Context context, List<ItemChildren> list, String parent_name, int root_id, String root_name){
		
		CategoryDBManager.openTransaction(); /* transazione che minimizza i commit sul db (crea il commit in fase di chiusura */
		
		// Statements are compiled once per sibling list and reused for every item, which works
		// because executeSQLiteStatement clears its bindings after each execute.
		SQLiteStatement icStmt = getInsertSQLiteStatement(); 
		SQLiteStatement sdStmt = SpecialDays.getInsertSQLiteStatement();
		SQLiteStatement ohStmt = OpeningHours.getInsertSQLiteStatement();
		SQLiteStatement opStmt = OpeningPeriod.getInsertSQLiteStatement();
		SQLiteStatement wdStmt = WeekDays.getInsertSQLiteStatement();
		SQLiteStatement srcStmt = Source.getInsertSQLiteStatement();
		int i = 0;
		for(ItemChildren ic : list)
		{
			// Positions restart at 0 for each list, so orderPos ranks an item among its siblings
			// (the third child gets 2), and getChildren orders by it.
			ic.orderPos = i++; // definisco l'ordine nei fratelli
			
			ic.root_id = root_id;
			ic.root_name = root_name;
			ic.parent_name = parent_name;
			/* Metto i flags che i children contengono dati anche in altre tabelle */
			ic.has_SpecialDays = ic.hasSpecialDays();
			ic.has_OpeningPeriods = ic.hasOpeningPeriod();
			ic.has_Sources = ic.hasSources();
			
			executeSQLiteStatement(ic, icStmt);
			
			//inserisco gli specialdays
			SpecialDays.executeSQLiteStatement(ic, sdStmt);
			Source.executeSQLiteStatement(ic, srcStmt);
			
			// Each special day's hours and each weekday's hours go through the same opening-hours
			// statement, keyed by the item id.
			if(ic.has_SpecialDays)		
				for (SpecialDays sp : ic.getSpecialDays()) 
					OpeningHours.executeSQLiteStatement(sp, ic.getId(), ohStmt);
				
			
			if(ic.has_OpeningPeriods)
			{
				OpeningPeriod.executeSQLiteStatement(ic, opStmt);
					
				// For each period the weekdays go in first, then the hours of each weekday, keyed
				// by period name and item id.
				for(OpeningPeriod period : ic.getOpeningPeriod())	
				{
					WeekDays.executeSQLiteStatement(period, ic.getId(), wdStmt);
						
					for(WeekDays wd : period.getWeekDays())
						OpeningHours.executeSQLiteStatement(wd, period.getName(), ic.getId(), ohStmt);							
				}
			}		
		}
		// Marked successful only after every item in the list was written; an exception thrown
		// earlier skips this line.
		CategoryDBManager.setTransactionSuccessful();
		CategoryDBManager.closeTransaction();
		
		return;
	}


	
	//inserimento di un item nella tabella
	public static SQLiteStatement getInsertSQLiteStatement()
	{
		// Lists 60 columns and 60 placeholders (14 + 17 + 17 + 12). executeSQLiteStatement binds
		// positions 1 to 60 in this same column order, so a new column needs its name, placeholder
		// and bind index added in step.
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO ").append(TABLE_NAME).append(" (")
		.append(ID).append(", ")
		.append(TITLE).append(", ")
		.append(SUBTITLE).append(", ")
		.append(THUMBNAIL).append(", ")
		.append(PARENT_ID).append(", ")
		.append(LABEL_TITLE).append(", ")
		.append(LABEL_SUBTITLE).append(", ")
		.append(LEAF).append(", ")
		.append(DESCRIPTION).append(", ")
		.append(IMAGE).append(", ")
		.append(SPONSORED).append(", ")
		.append(RANK).append(", ")
		.append(COLOR).append(", ")
		.append(ORDERPOS).append(", ")
		.append(SITOWEB).append(", ")
		.append(INDIRIZZO).append(", ")
		.append(LATLON).append(", ")
		.append(EMAIL).append(", ")
		.append(TELEFONO).append(", ")
		.append(SEASON).append(", ")
		.append(WEATHER).append(", ")
		.append(LOCALITA).append(", ")
		.append(NSTELLE).append(", ")
		.append(FASCIAPREZZO_MIN).append(", ")
		.append(FASCIAPREZZO_MAX).append(", ")
		.append(PHOTOGALLERY).append(", ")
		.append(LINKFACEBOOK).append(", ")
		.append(LINKTWITTER).append(", ")
		.append(ALLEGATO).append(", ")
		.append(PRENOTA_TYPE).append(", ")
		.append(PRENOTA_URL).append(", ")
		.append(ACCESSIBILE).append(", ")
		.append(ALTRO_TELEFONO).append(", ")
		.append(ALTRO_LABEL).append(", ")
		.append(ALTRO_VALUE).append(", ")
		.append(MARKER_IMAGE).append(", ")
		.append(NUMBER_OF_CHILDREN).append(", ")
		.append(HAS_EXTRA_FIELDS).append(", ")
		.append(HAS_OPENING_PERIODS).append(", ")
		.append(HAS_SPECIAL_DAYS).append(", ")
		.append(LATITUDE).append(", ")
		.append(LONGITUDE).append(", ")
		.append(CAT_TYPE).append(", ")
		.append(GROUP).append(", ")
		.append(ITINERARY).append(", ")
		.append(AMERIGO_PRIORITY).append(", ")
		.append(AMERIGO_HOURS).append(", ")
		.append(AMERIGABLE).append(", ")
		.append(ROOT_ICON).append(", ")
		.append(ROOT_ID).append(", ")
		.append(ROOT_NAME).append(", ")
		.append(PARENT_NAME).append(", ")
		.append(PAYING).append(", ")
		.append(SCONTO_DESC).append(", ")
		.append(SCONTO_LABEL).append(", ")
		.append(HAS_SOURCES).append(", ")
		.append(SOURCE_PREVIEW).append(", ")
		.append(LOCAL_TIP_CONTENT).append(", ")
		.append(LOCAL_TIP_USER).append(", ")
		.append(LOCAL_TIP_AVATAR).append(") VALUES (")
		.append("?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,")
		.append("?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ")
		.append(" ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ")
		.append("?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		// Called from insertListItemChildren, which runs inside the writable session that
		// saveCategoryToDb opened.
		return CategoryDBManager.compileDbStatement(sql.toString());
	}

	public static void executeSQLiteStatement(ItemChildren ic, SQLiteStatement stmt)
	{
		// Binds by position following the column list of getInsertSQLiteStatement, e.g. 13 is
		// color and 43 is cat_type. cat_type, root_name and parent_name go through bindString,
		// which rejects null, so they must be set; insertListItemChildren sets the last two.
		stmt.bindLong(1, ic.getId());

		bindValue(2, ic.getTitle(), stmt);
		bindValue(3, ic.getSubtitle(), stmt);
		bindValue(4, ic.getThumbnail(), stmt);
		stmt.bindLong(5, ic.getParentId());
		bindValue(6, ic.getLabelTitle(), stmt);
		bindValue(7, ic.getLabelSubtitle(), stmt);
		stmt.bindLong(8, (ic.getLeaf()) ? 1 : 0);
		bindValue(9, ic.getDescription(), stmt);
		bindValue(10, ic.getImage(), stmt);
		stmt.bindLong(11, (ic.getSponsored()) ? 1 : 0);
		bindValue(12, String.valueOf(ic.getRank()), stmt);
		
		/* Parsing del colore, grigio se non valido */
		try {
			// An invalid or missing color stores opaque grey 0xff888888 instead of
			// aborting the insert.
			ic.color_int = Color.parseColor(ic.color);

		} catch (IllegalArgumentException e) {
			Log.e(TAG, "NumberFormatException - " + ic.title);
			ic.color_int = 0xff888888;
		} catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException - " + ic.title);
			ic.color_int = 0xff888888;
		}              
		
		// color_int is also left on the item, so getColor on it matches the stored value.
		stmt.bindLong(13, ic.color_int);
		stmt.bindLong(14, ic.orderPos);
		
		ExtraFields ef;
		
		/* Se l'item non ha ExtraFields uso un oggetto vuoto */
		if(ic.hasExtraFields())
			ef = ic.getExtraFields();
		else
			ef = new ExtraFields();

		bindValue(15, ef.getSitoWeb(), stmt);
		bindValue(16, ef.getIndirizzo(), stmt);
		bindValue(17, ef.getLatLon(), stmt);
		bindValue(18, ef.getEmail(), stmt);
		bindValue(19, ef.getTelefono(), stmt);
		
		if(ef.hasSeason())
			bindValue(20, concatenateIntArray(ef.getSeason()), stmt);
		else
			bindValue(20, "", stmt);
		
		if(ef.hasWeather())
			bindValue(21, concatenateIntArray(ef.getWeather()), stmt);
		else
			bindValue(21, "", stmt);

		bindValue(22, ef.getLocalita(), stmt);
		bindValue(23, ef.getNStelle(), stmt);
		
		if(ef.hasFasciaPrezzo())
		{
			stmt.bindLong(24, ef.getMinimoFasciaPrezzo());
			stmt.bindLong(25, ef.getMassimoFasciaPrezzo());
		}
		else
		{
			stmt.bindNull(24);
			stmt.bindNull(25);
		}
		
		if(ef.hasPhotogallery())	
			bindValue(26, concatenateStringArray(ef.getPhotogallery()), stmt);		
		else
			stmt.bindNull(26);
		
		bindValue(27, ef.getLinkFacebook(), stmt);
		bindValue(28, ef.getLinkTwitter(), stmt);
		bindValue(29, ef.getAllegato(), stmt);
		
		if(ef.hasPrenota())
		{
			bindValue(30, ef.getPrenotaType(), stmt);
			bindValue(31, ef.getPrenotaURL(), stmt);
		}
		else
		{
			stmt.bindNull(30);
			stmt.bindNull(31);	
		}
		stmt.bindLong(32, (ef.getAccessibile()) ? 1 : 0);
		
		if(ef.hasAltroTelefono())
			bindValue(33, ef.getAltroTelefono(), stmt);
		else
			stmt.bindNull(33);
		
		if(ef.hasAltro())
		{	
			bindValue(34, ef.getAltroLabel(), stmt);
			bindValue(35, ef.getAltroValue(), stmt);
		}
		else
		{
			stmt.bindNull(34);
			stmt.bindNull(35);
		}
		
		if(ic.hasMarkerImage()) {
			bindValue(36, ic.getMarkerImage(), stmt);
		}
		else
		{
			stmt.bindNull(36);
		}
		
		// The stored child count is the loaded list size, or 0 when no list is loaded.
		if(ic.hasItemChildren())
		{
			stmt.bindLong(37, ic.getItemChildren().size());
		}
		else
			stmt.bindLong(37, 0);
		

		// has_ExtraFields is refreshed from the object here, unlike the other flags, which
		// insertListItemChildren computes.
		ic.has_ExtraFields = ic.hasExtraFields();
		stmt.bindLong(38, (ic.has_ExtraFields) ? 1 : 0);
		stmt.bindLong(39, (ic.has_OpeningPeriods) ? 1 : 0);
		stmt.bindLong(40, (ic.has_SpecialDays) ? 1 : 0);
		
		// Bound as doubles so the REAL columns and the BETWEEN filters compare numbers; without
		// coordinates both are NULL, which no BETWEEN matches.
		if(ef.hasLatitudineLongitudine())
		{
			stmt.bindDouble(41, ef.getLatitudine());
			stmt.bindDouble(42, ef.getLongitudine());
		}
		else
		{
			stmt.bindNull(41);
			stmt.bindNull(42);
		}
		
		stmt.bindString(43, ic.cat_type);
		stmt.bindLong(44, ic.group);
		

		if(ic.hasItinerary())
			bindValue(45, concatenateIntArray(ic.getItinerary()), stmt);
		else
			bindValue(45, "", stmt);
		
		stmt.bindDouble(46, ic.amerigo_priority);
		
		if(ic.hasAmerigoHours())
			bindValue(47, concatenateIntArray(ic.getAmerigoHours()), stmt);
		else 
			bindValue(47, "", stmt);

		stmt.bindLong(48, (ic.amerigable) ? 1 : 0);
		
		if(ic.hasRootIcon())
			stmt.bindString(49, ic.root_icon);
		else
			stmt.bindNull(49);
		
		stmt.bindLong(50, ic.root_id);
		stmt.bindString(51, ic.root_name);
		stmt.bindString(52, ic.parent_name);
		stmt.bindLong(53, ic.isPaying() ? 1 : 0);
		
		if(ef.hasScontoDescription())
			stmt.bindString(54, ef.getScontoDescription());
		else 
			stmt.bindNull(54);
		if(ef.hasScontoLabel())
			stmt.bindString(55, ef.getScontoLabel());
		else
			stmt.bindNull(55);
		
		stmt.bindLong(56, (ic.has_Sources) ? 1 : 0);
		
		if(ic.hasSourcePreview())
			stmt.bindString(57, ic.source_preview);
		else
			stmt.bindNull(57);
		
		if(ic.hasLocal_tip_content())
			stmt.bindString(58, ic.getLocal_tip_content());
		else
			stmt.bindNull(58);
		
		if(ic.hasLocal_tip_user())
			stmt.bindString(59, ic.getLocal_tip_user());
		else
			stmt.bindNull(59);
	
		if(ic.hasLocal_tip_avatar())
			stmt.bindString(60, ic.getLocal_tip_avatar());
		else
			stmt.bindNull(60);
		
		stmt.execute();
		// Clearing the bindings keeps this item's values from reaching the next item bound to the
		// reused statement.
		stmt.clearBindings();
	}


	// ritorno una lista di entita provenienti dal risultato di una query 
	private static List<ItemChildren> getArrayListFromQuery(Context context, String query, String[] inValues){
		// Opens a read session per query and closes it once the cursor is consumed. An
		// SQLiteException closes the database and yields an empty list, so an error looks the same
		// as no rows.
		List<ItemChildren> list;
		try {
			
			long tempoIniziale = System.currentTimeMillis();
			
			CategoryDBManager.openReadableDB(context);
			list = extractMultipleElementsFromCursor(context, CategoryDBManager.rawQuery(query, inValues));
			CategoryDBManager.closeDB();
			
			Log.d(TAG, "TEMPO QUERY: " + (System.currentTimeMillis()-tempoIniziale));
			
		} catch (SQLiteException e) {
			CategoryDBManager.closeDB();
			list = new ArrayList<ItemChildren>();
		}
		return list;
	}

	// metodo per riempire l'oggetto item (se ha piu entita' nidificate)
	private static void populateItemChildren(Context context, ItemChildren ic)
	{
	 	
		// Each flag set to 1 triggers a lookup by item id in the matching table; a row with all
		// three flags at 0 costs no extra query.
		if(ic.has_OpeningPeriods)
			ic.setOpeningPeriod(OpeningPeriod.getOpeningPeriodOfItemChildren(context, ic.getId()));
		if(ic.has_SpecialDays)
			ic.setSpecialDays(SpecialDays.getSpecialDaysOfItemChildren(context, ic.getId()));	
		if(ic.has_Sources)
			ic.setSources(Source.getSourcesOfItemChildren(context, ic.getId()));	
		
	}

	// aggiungo gli indici al database
	public static void addIndexToDb(SQLiteDatabase db)
	{
		/* Primo Index su ParentId */
		StringBuilder sb = new StringBuilder();
		// Creates seven indexes without IF NOT EXISTS, so it must run once on a database that
		// lacks them; a second run fails at the first existing name.
		sb.append("CREATE INDEX ").append("parent_id_index").append(" ON ").append(TABLE_NAME).append("(")
		.append(PARENT_ID).append(");");
		db.execSQL(sb.toString());
		
		/* Stesso index sul booleano che indica se è una foglia */
		StringBuilder sb2 = new StringBuilder();
		sb2.append("CREATE INDEX ").append("leaf_index").append(" ON ").append(TABLE_NAME).append("(")
		.append(LEAF).append(");");
		db.execSQL(sb2.toString());
	
		/* Index su rank */
		StringBuilder sb3 = new StringBuilder();
		sb3.append("CREATE INDEX ").append("rank_index").append(" ON ").append(TABLE_NAME).append("(")
		.append(RANK).append(");");
		db.execSQL(sb3.toString());
		
		/* index su latitudine */
		StringBuilder sb4 = new StringBuilder();
		sb4.append("CREATE INDEX ").append("latitude_index").append(" ON ").append(TABLE_NAME).append("(")
		.append(LATITUDE).append(");");
		db.execSQL(sb4.toString());
		
		/* index su longitudine */
		StringBuilder sb5 = new StringBuilder();
		sb5.append("CREATE INDEX ").append("longitude_index").append(" ON ").append(TABLE_NAME).append("(")
		.append(LONGITUDE).append(");");
		db.execSQL(sb5.toString());

		/* index su navigabile */
		StringBuilder sb6 = new StringBuilder();
		sb6.append("CREATE INDEX ").append("amerigable_index").append(" ON ").append(TABLE_NAME).append("(")
		.append(AMERIGABLE).append(");");
		db.execSQL(sb6.toString());
		
		/* index su root_name */
		StringBuilder sb7 = new StringBuilder();
		sb7.append("CREATE INDEX ").append("root_name_index").append(" ON ").append(TABLE_NAME).append("(")
		.append(ROOT_NAME).append(");");
		db.execSQL(sb7.toString());
	}

	/***************************** QUERY SUL DB *************************************/
	//Query totale
	public static List<ItemChildren> getAllElementsArrayList(Context context)
	{
		StringBuilder query = new StringBuilder();
		// Every row ordered by id, with nested lists loaded for each row.
		query.append("SELECT * FROM ").append(TABLE_NAME).append(" ORDER BY ").append(ID).append(";");
		return getArrayListFromQuery(context, query.toString(), null);
	}

	public static List<ItemChildren> getChildren(Context context, int id)
	{
		StringBuilder query = new StringBuilder();
		// Direct children of one parent id in sibling order; deeper levels are not followed.
		query.append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ").append(PARENT_ID).append(" = ? ORDER BY ").append(ORDERPOS).append(";");
		return getArrayListFromQuery(context, query.toString(), new String[]{String.valueOf(id)});
	}
	public static List<ItemChildren> getLeaves(Context context)
	{
		StringBuilder query = new StringBuilder();
		// All leaf rows, at any depth, with no ORDER BY.
		query.append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ").append(LEAF).append(" = 1;");
		return getArrayListFromQuery(context, query.toString(), null);	
	}
	
	/* Ritorno la lista di oggetti identificata dal set */
	public static List<ItemChildren> getItemChildren(Context context, String [] idList)
	{
		Log.d(TAG, "getItemChildren");
		// Builds one placeholder per id, so three ids give IN (?,?,?), and binds the ids as given.
		// This overload opens and closes the database itself and does not catch SQLiteException as
		// getArrayListFromQuery does.
		CategoryDBManager.openReadableDB(context);
		
		StringBuilder query = new StringBuilder();
		query.append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ").append(ID).append(" IN (");
		for(int i = 0; i < idList.length; i++)
		{
			query.append("?");
			if(i != idList.length - 1)
				query.append(",");
		}
		query.append(");");
	
		Cursor cursor = CategoryDBManager.rawQuery(query.toString(), idList);
		cursor.moveToFirst();
		setColumnIndex(cursor);
		List<ItemChildren> ic = ItemChildren.extractMultipleElementsFromCursor(context, cursor);
		cursor.close();
		CategoryDBManager.closeDB();
		return ic;
	}
	
	public static ItemChildren getItemChildren(Context context, int id)
	{
		Log.d(TAG, "getItemChildren");
		// Returns null when no row has this id, since extractFromCursor returns null for an empty
		// cursor.
		CategoryDBManager.openReadableDB(context);
		
		StringBuilder query = new StringBuilder();
		query.append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ").append(ID).append(" = ?;");
	
		Cursor cursor = CategoryDBManager.rawQuery(query.toString(), new String[]{String.valueOf(id)});
		cursor.moveToFirst();
		setColumnIndex(cursor);
		ItemChildren ic = extractFromCursor(context, cursor);
		cursor.close();
		CategoryDBManager.closeDB();
		return ic;
	}
	
	/**
	 * Counts rows in a read session; it returns 0 on SQLiteException, so an error and an empty
	 * table look alike.
	 */
	public static long getNumberElements(Context context) {
		Log.d(TAG, "getNumberElements");
		long res;
		try 
		{
			CategoryDBManager.openReadableDB(context);
			res = CategoryDBManager.countRowsQuery(TABLE_NAME);
			CategoryDBManager.closeDB();
		} 
		catch(SQLiteException e) 
		{
			CategoryDBManager.closeDB();
			res = 0;
		}
		return res;
	}

	public static List<ItemChildren> searchByKeyword(Context context, String keyword)
	{
		StringBuilder query = new StringBuilder();
		// Searches only leaves whose subtitle is NULL or does not match '[%]'. The keyword may
		// appear in the title, subtitle, description, parent name or root name, and results are
		// ordered by root name, then title.
		query.append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ").append(LEAF).append(" = 1 AND (").append(SUBTITLE).
						append(" NOT LIKE '[%]'").
							append(" OR ").append(SUBTITLE).append(" IS NULL) AND (").
							append(TITLE).append(" LIKE ? OR ").
							append(SUBTITLE).append(" LIKE ? OR ").
							append(DESCRIPTION).append(" LIKE ? OR ").
							append(PARENT_NAME).append(" LIKE ? OR ").
							append(ROOT_NAME).append(" LIKE ?) ").
					append("ORDER BY ").append(ROOT_NAME).append(", ").append(TITLE);
		// Wraps the keyword in % for a substring match, so "pizza" becomes "%pizza%". A % or _
		// typed by the user acts as a LIKE wildcard, and SQLite's LIKE ignores case for ASCII
		// letters.
		String pattern = "%" + keyword + "%";
		return getArrayListFromQuery(context, query.toString(), new String[]{pattern, pattern, pattern, pattern, pattern});
		
		
	}

	public static List<ItemChildren> getAmerigoItemChildren(Context context,
			double topRightLatitude, double bottomLeftLatitude, double bottomLeftLongitude, double topRightLongitude) {
		StringBuilder query = new StringBuilder();
		// Rank a leaves marked amerigable inside a box. The values follow the placeholders, so
		// each BETWEEN gets its bottom-left bound first. Latitudes 45.40 and 45.50 give latitude
		// BETWEEN 45.4 AND 45.5, which matches nothing if the corners are swapped.
		query.append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ").append(LEAF).append(" = 1 AND ").
					append(RANK).append(" = ? AND ").
					append(AMERIGABLE).append(" = 1 AND ").
					append(LATITUDE).append(" BETWEEN ? AND ? AND ").
					append(LONGITUDE).append(" BETWEEN ? AND ?;");
		return getArrayListFromQuery(context, query.toString(), new String [] {RANK_A+"", bottomLeftLatitude+"", topRightLatitude+"", bottomLeftLongitude+"", topRightLongitude+""});
					
	}

	public static List<ItemChildren> getNearestLeavesItemChildrenInBBOX(Context context, LeafType type)
	{
		return getNearestLeavesItemChildrenInBBOX(context, type, null);
	}

	public static List<ItemChildren> getNearestLeavesItemChildrenInBBOX(Context context, LeafType type, String rootName)
		{
			// Reads the current box from the application object, so the context must be an
			// Activity whose application is General; any other context throws ClassCastException
			// on these casts.
			double bottomLeftLatitude = ((General)((Activity) context).getApplication()).getBottomLeftLatitude();
			double topRightLongitude = ((General)((Activity) context).getApplication()).getRightTopLongitude();
			double bottomLeftLongitude = ((General)((Activity) context).getApplication()).getBottomLeftLongitude();
			double topRightLatitude = ((General)((Activity) context).getApplication()).getRightTopLatitude();
			
			return rootName == null
					? getNearestLeavesItemChildren(context, type, topRightLatitude, bottomLeftLatitude, bottomLeftLongitude, topRightLongitude)
					: getNearestLeavesItemChildren(context, type, rootName, topRightLatitude, bottomLeftLatitude, bottomLeftLongitude, topRightLongitude);
		}
		
		public static List<ItemChildren> getNearestLeavesItemChildren(Context context, LeafType type, 
				double topRightLatitude, double bottomLeftLatitude, double bottomLeftLongitude, double topRightLongitude)
		{
			return getNearestLeavesItemChildren(context, type, null, topRightLatitude, bottomLeftLatitude, bottomLeftLongitude, topRightLongitude);
		}
		
		public static List<ItemChildren> getNearestLeavesItemChildren(Context context, LeafType type, String rootName, 
				double topRightLatitude, double bottomLeftLatitude, double bottomLeftLongitude, double topRightLongitude)
		{
			// Builds the WHERE clause in placeholder order: leaf, then optional root_name, then
			// the type filter, then the box. inValues is filled in that same order. SERIE_B with a
			// root name gives six values: root name, 'b', bottom-left and top-right latitude,
			// bottom-left and top-right longitude.
			StringBuilder query = new StringBuilder();

			query.append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ").append(LEAF).append(" = 1 AND ");
			
			if(rootName != null) {
				query.append(ROOT_NAME).append(" = ? AND ");
			}
			String inValues [] = null;
			switch(type)
			{
			case SERIE_A:
				query.append(RANK).append(" = ? AND ");
				
				if(rootName != null) {
					//rootName, A, top, bottom, h_min, h_max
					inValues = new String[] {rootName+"", RANK_A+"", bottomLeftLatitude+"", topRightLatitude+"", bottomLeftLongitude+"", topRightLongitude+""};
				}
				else{
					//A, top, bottom, h_min, h_max
					inValues = new String[] {RANK_A+"", bottomLeftLatitude+"", topRightLatitude+"", bottomLeftLongitude+"", topRightLongitude+""};
				}
				break;
			case SERIE_B:
				query.append(RANK).append(" = ? AND ");
				if(rootName != null) {
					//rootName, B, top, bottom, h_min, h_max
					inValues = new String[] {rootName+"", RANK_B+"", bottomLeftLatitude+"", topRightLatitude+"", bottomLeftLongitude+"", topRightLongitude+""};
				}
				else {
					//B, top, bottom, h_min, h_max
					inValues = new String[] {RANK_B+"", bottomLeftLatitude+"", topRightLatitude+"", bottomLeftLongitude+"", topRightLongitude+""};
				}
				break;
			// The sponsored and paying filters are a literal = 1 in the SQL, so they add no value
			// to inValues; ALL adds no condition at all.
			case SPONSORED:
				query.append(SPONSORED).append(" = 1 AND ");
				if(rootName != null) {
					//rootName, top, bottom, h_min, h_max
					inValues = new String[] {rootName+"", bottomLeftLatitude+"", topRightLatitude+"", bottomLeftLongitude+"", topRightLongitude+""};				}
				else {
					//top, bottom, h_min, h_max
					inValues = new String[] {bottomLeftLatitude+"", topRightLatitude+"", bottomLeftLongitude+"", topRightLongitude+""};					
				}
				break;
			case PAYING:
				query.append(PAYING).append(" = 1 AND ");
				if(rootName != null) {
					//rootName, top, bottom, h_min, h_max
					inValues = new String[] {rootName+"", bottomLeftLatitude+"", topRightLatitude+"", bottomLeftLongitude+"", topRightLongitude+""};				
				}
				else {
					//top, bottom, h_min, h_max
					inValues = new String[] {bottomLeftLatitude+"", topRightLatitude+"", bottomLeftLongitude+"", topRightLongitude+""};
				}
				break;				
			case ALL:
				if(rootName != null) {
					//rootName, top, bottom, h_min, h_max
					inValues = new String[] {rootName+"", bottomLeftLatitude+"", topRightLatitude+"", bottomLeftLongitude+"", topRightLongitude+""};				
				}
				else {
					//top, bottom, h_min, h_max
					inValues = new String[] {bottomLeftLatitude+"", topRightLatitude+"", bottomLeftLongitude+"", topRightLongitude+""};		
				}
				break;
			}
			query.append(LATITUDE).append(" BETWEEN ? AND ? AND ").append(LONGITUDE).append(" BETWEEN ? AND ?;");
			return getArrayListFromQuery(context, query.toString(), inValues);
		}
		
		// Data una categoria, e la tipologia di leaf ritorno tutti gli item che contiene
		public static List<ItemChildren> getAllLeavesOfType(Context context, int catid, LeafType type)
		{
			// Depth first over the tree below catid. A child that is a leaf and not a root is kept
			// when it matches the type; any other child is expanded with a recursive call. Each
			// level runs its own getChildren query, so a deep tree costs one query per expanded
			// node.
			Log.d(TAG, "getAllLeavesOfType");
			List<ItemChildren> children = getChildren(context, catid);
			List<ItemChildren> leaves = new ArrayList<ItemChildren>();
			for(ItemChildren ic : children)
			{
				if(ic.isLeaf() && !ic.isRoot())
				{
					switch(type)
					{
					case SERIE_A:
						if(ic.isRankA())
							leaves.add(ic);
						break;
					case SERIE_B:
						if(ic.isRankB())
							leaves.add(ic);
						break;
					case SPONSORED:
						if(ic.isSponsored())
							leaves.add(ic);
						break;
					case PAYING:
						if(ic.isPaying())
							leaves.add(ic);
						break;
					case ALL:
						leaves.add(ic);
						break;
					}
				}
				else
				{
					leaves.addAll(getAllLeavesOfType(context, ic.getId(), type));
				}
			}
			return leaves;
		}
	

	//Ritorno tutte le foglie che non sono figlie dirette della radice, ordinate per root_name e titolo
	public static List<ItemChildren> getAllSearchItemChidren(Context ctx)
	{
		// The bound "1" equals NO_PARENT_ID.
		StringBuilder query = new StringBuilder();
		query.append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ").append(LEAF).append(" = 1 AND ").append(PARENT_ID).
						append(" != ? ").append("ORDER BY ").append(ROOT_NAME).append(", ").append(TITLE);
		
		return getArrayListFromQuery(ctx, query.toString(), new String[]{"1"});
		
	}
	
	
	
	/* Ritorno tutti gli itemchildren che hanno come sottotitolo tag */
	public static List<ItemChildren> getItemChildrenWithTag(Context context, String tag)
	{
		// Exact equality on the subtitle, case-sensitive under SQLite's default collation, unlike
		// the LIKE matching in searchByKeyword.
		StringBuilder query = new StringBuilder();
		query.append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ").append(SUBTITLE).
						append(" = ?;");
		return getArrayListFromQuery(context, query.toString(), new String[]{tag});
		
		
	}
	
}
