/*
 * Holds a measurement archive in memory and reads and writes it as one XML file: a free-text
 * description, a list of named objects, and two date-stamped item lists for spectra and recorder
 * signals. load clears everything, checks the root element name and hands each top-level section
 * to the matching list. Each list parses its ITEM children through overridable hooks. save builds
 * the same tree section by section and marks items saved only once the file is written. Numeric
 * arrays inside items travel as hex text with a trailing checksum, made by the static helpers at
 * the end; ObjList.find(int) and getNameById need sort() called first because they search by
 * bisection over ids.
 */
package com.dorteren.vibran2;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

class Data
{
	/**
	 * Measure-parameter ids run 0 to 3, and the COUNT constant equals the number of values before
	 * it, so each id can index an array of that length.
	 */
	public static final int SPE_MEASUREPARAM_VOLTAGE = 0;
	public static final int SPE_MEASUREPARAM_VIBROACCELERATION = 1;
	public static final int SPE_MEASUREPARAM_VIBROVELOCITY = 2;
	public static final int SPE_MEASUREPARAM_VIBROMOTION = 3;
	public static final int SPE_MEASUREPARAM_COUNT = 4;
	
	public static final int SENSOR_TYPE_VOLTAGE = 0;
	public static final int SENSOR_TYPE_ACCELERATION = 1;
	public static final int SENSOR_TYPE_VELOCITY = 2;
	
	/**
	 * Line-count ids are positions 0 to 7, not the line counts themselves; the count each constant
	 * spells out appears only in its name.
	 */
	public static final int SPE_LINESCOUNT_100 = 0;
	public static final int SPE_LINESCOUNT_200 = 1;
	public static final int SPE_LINESCOUNT_400 = 2;
	public static final int SPE_LINESCOUNT_800 = 3;
	public static final int SPE_LINESCOUNT_1600 = 4;
	public static final int SPE_LINESCOUNT_3200 = 5;
	public static final int SPE_LINESCOUNT_6400 = 6;
	public static final int SPE_LINESCOUNT_12800 = 7;
	public static final int SPE_LINESCOUNT_COUNT = 8;

	/**
	 * Manual is 1 and auto is 0, the reverse of declaration order.
	 */
	public static final int SPE_MEASUREMODE_MANUAL = 1;
	public static final int SPE_MEASUREMODE_AUTO = 0;
	public static final int SPE_MEASUREMODE_COUNT = 2;

	public static final int SPE_SPECTRUMTYPE_AVERAGE = 0;
	public static final int SPE_SPECTRUMTYPE_MAXIMUM = 1;
	public static final int SPE_SPECTRUMTYPE_COUNT = 2;

	public static final int SPE_OVERLAPPING_0x4 = 0;
	public static final int SPE_OVERLAPPING_1x4 = 1;
	public static final int SPE_OVERLAPPING_2x4 = 2;
	public static final int SPE_OVERLAPPING_3x4 = 3;
	public static final int SPE_OVERLAPPING_COUNT = 4;

	public static final int SPE_WINDOWTYPE_BOXCAR = 0;
	public static final int SPE_WINDOWTYPE_BLACKMAN = 1;
	public static final int SPE_WINDOWTYPE_HANN = 2;
	public static final int SPE_WINDOWTYPE_COUNT = 3;
	
	public static final int RANGE_1x2 = 0;
	public static final int RANGE_1x3 = 1;
	public static final int RANGE_1x4 = 2;
	public static final int RANGE_COUNT = 3;
	
	/**
	 * These arrays list constant ids in order; measureParamId holds only velocity and motion, two
	 * of the four measure parameters.
	 */
	public static final int windowTypeId[] = { SPE_WINDOWTYPE_BOXCAR, SPE_WINDOWTYPE_BLACKMAN, SPE_WINDOWTYPE_HANN };
	public static final int spectrumTypeId[] = { SPE_SPECTRUMTYPE_AVERAGE, SPE_SPECTRUMTYPE_MAXIMUM };
	public static final int overlappingId[] = { SPE_OVERLAPPING_0x4, SPE_OVERLAPPING_1x4, SPE_OVERLAPPING_2x4, SPE_OVERLAPPING_3x4 };
	public static final int measureParamId[] = { SPE_MEASUREPARAM_VIBROVELOCITY, SPE_MEASUREPARAM_VIBROMOTION };
	public static final int linesCountId[] = { SPE_LINESCOUNT_100, SPE_LINESCOUNT_200, SPE_LINESCOUNT_400, SPE_LINESCOUNT_800,
											SPE_LINESCOUNT_1600, SPE_LINESCOUNT_3200, SPE_LINESCOUNT_6400, SPE_LINESCOUNT_12800 };
	public static final int rangeId[] = { RANGE_1x2, RANGE_1x3, RANGE_1x4 };
	
	/**
	 * The four parts of the archive; makeQuery shares description and items with its result rather
	 * than copying them.
	 */
	public Description description = new Description();
	public SpectrumList spectrumList = new SpectrumList();
	public RegistratorList registratorList = new RegistratorList();
	public ObjList objList = new ObjList();

	/**
	 * Empties every part but leaves the static RegistratorList.signalNextId as it is.
	 */
	public void clear()
	{
		description.clear();
		spectrumList.clear();
		registratorList.clear();
		objList.clear();
	}

	/**
	 * Objects end up ascending by id, which ObjList.find(int) needs; spectrum and registrator
	 * items end up newest first.
	 */
	public void sort()
	{
		objList.sort();
		spectrumList.sort();
		registratorList.sort();
	}
	
	/**
	 * Returns false if no parser can be built, the file does not parse, or the first element is
	 * not the expected root. Otherwise it returns true, even when sections are missing or
	 * malformed, because each section ignores what it cannot read. Content is cleared first, so a
	 * failed load leaves the object empty rather than unchanged.
	 */
	public boolean load( String fileName )
	{
		clear();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// reject DOCTYPE declarations so no external entities get resolved
		try
		{
			// If the parser lacks this feature the exception is swallowed and parsing proceeds
			// with the parser's default settings.
			factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
		}
		catch( Exception e )
		{
		}
		DocumentBuilder builder = null;
		Document doc = null;
		try
		{
			builder = factory.newDocumentBuilder();
		}
		catch( Exception e )
		{
			return false;
		}
		try
		{
			doc = builder.parse( new File( fileName ) );
		}
		catch( Exception e )
		{
			return false;
		}
		Node n;
		Element e = null;
		// The document's first Element child is taken as the root; comments or processing
		// instructions before it are skipped.
		NodeList nl = doc.getChildNodes();
		int count = nl.getLength();
		for( int i = 0; i < count; i++ )
		{
			n = nl.item( i );
			if( n instanceof Element )
			{
				e = (Element)n;
				break;
			}
		}
		if( e == null )
			return false;
		if( !e.getNodeName().equals("VIBRAN-2.2") )
			return false;
		// Sections are matched by name in any order and unknown ones are ignored. A repeated
		// section adds to what the earlier one loaded, because lists append and the description
		// concatenates.
		nl = e.getChildNodes();
		count = nl.getLength();
		Element el;
		for( int i = 0; i < count; i++ )
		{
			n = nl.item( i );
			if( n instanceof Element )
			{
				el = (Element)n;
				String nodeName = el.getNodeName();
				if( nodeName.equals("OBJECTS") )
					objList.loadFromXml( el );
				if( nodeName.equals("DESCRIPTION") )
					description.loadFromXml( el );
				if( nodeName.equals("SPECTRUM") )
					spectrumList.loadFromXml( el );
				if( nodeName.equals("REGISTRATOR") )
					registratorList.loadFromXml( el );
			}
		}
		return true;
	}
	
	/**
	 * Writes description, objects, spectra and registrator data in that order under one root. On
	 * any failure it returns false and leaves every item's saved flag untouched.
	 */
	public boolean save( String fileName )
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		Document doc = null;
		try
		{
			builder = factory.newDocumentBuilder();
		}
		catch( Exception e )
		{
			return false;
		}
		doc = builder.newDocument();
		Element rootElement = doc.createElement("VIBRAN-2.2");
		doc.appendChild( rootElement );
		description.addToXml( doc, rootElement );
		objList.addToXml( doc, rootElement );
		spectrumList.addToXml( doc, rootElement );
		registratorList.addToXml( doc, rootElement );
		Transformer transformer = null;
		try
		{
			// The default transformer does no indenting, so the newline text nodes inserted by the
			// addToXml methods supply the file's layout.
			transformer = TransformerFactory.newInstance().newTransformer();
			FileOutputStream out = new FileOutputStream( fileName );
			try
			{
				transformer.transform( new DOMSource( doc ), new StreamResult( out ) );
			}
			finally
			{
				// Closing in finally releases the file even if transform throws; the exception
				// still reaches the outer catch and turns into false.
				out.close();
			}
		}
		catch (Exception e)
		{
			return false;
		}
		// Only reached after a complete write, so saved=true here means the item has been written
		// to the file.
		for( int i = 0; i < spectrumList.getCount(); i++ )
		{
			spectrumList.getItem( i ).saved = true;
		}
		for( int i = 0; i < registratorList.getCount(); i++ )
		{
			registratorList.getItem( i ).saved = true;
		}
		return true;
	}
	
	/**
	 * Predicate for makeQuery; it receives Item objects from both item lists, so an implementation
	 * must handle SpectrumItem and RegistratorItem alike.
	 */
	public interface Filterable
	{
		boolean accept( Object obj );
	}
	
	/**
	 * Builds a result whose item lists hold the accepted items in current order; a null filter
	 * accepts everything. The objects list is copied whole regardless of the filter. The
	 * description and every item are the same instances as here, so editing them through the
	 * result changes this Data too.
	 */
	public Data makeQuery( Filterable filterable )
	{
		Data res = new Data();
		res.description = description;
		Item item;
		int count = spectrumList.getCount();
		for( int i = 0; i < count; i++ )
		{
			item = spectrumList.getItem( i );
			boolean f = true;
			if( filterable != null )
				f = filterable.accept( item );
			if( f )
				res.spectrumList.add( item );
		}
		count = registratorList.getCount();
		for( int i = 0; i < count; i++ )
		{
			item = registratorList.getItem( i );
			boolean f = true;
			if( filterable != null )
				f = filterable.accept( item );
			if( f )
				res.registratorList.add( item );
		}
		count = objList.getCount();
		for( int i =0; i < count; i++ )
		{
			res.objList.add( objList.getItem( i ) );
		}
		return res;
	}
	
	/**
	 * Fields shared by spectrum and registrator entries; date is the key for ordering and lookup
	 * and stays null until set.
	 */
	public static class Item implements Comparable
	{
		public GregorianCalendar date;
		public int objEng;	// id of object
		public int objRus;	// id of object
		public float measureK;
		public int amplifierValue;	// amplifier value
		public float lowFrequency;	//Hz
		public int range;	// range of freq, sensor or value, depend of type of measure parameter
		public String comments;
		/**
		 * Starts true, and save sets it to true for every item once the file is written; nothing
		 * in this class sets it false.
		 */
		public boolean saved;
		
		public Item()
		{
			date = null;
			objEng = 0;
			objRus = 0;
			measureK = 0.0f;
			amplifierValue = 0;
			lowFrequency = 2.0f;
			// -1 marks range as not set.
			range = -1;
			comments = "";
			saved = true;
		}
		
		/**
		 * Orders by date alone, so both dates must be non-null. Items loaded from XML always meet
		 * this, because loadItemFromXml drops any item without a parsed DATE.
		 */
		public int compareTo( Object item )
		{
			GregorianCalendar d = ((Item)item).date;
			if( date.after( d ) )
				return 1;
			if( date.before( d ) )
				return -1;
			return 0;
		}
	}
	
	/**
	 * Spectrum entry whose int fields start at -1 to mean not set and are stored as plain
	 * integers, while the three Spectrum arrays and the signal are stored as checksummed hex text.
	 */
	public static class SpectrumItem extends Item
	{
		public int number;	// number of spectrum
		public int measureParam;	// measure parameter
		public int calculatedParam;	// calculated parameter
		public int measureMode;
		public int spectrumType;
		public int linesCount;
		public int dumpsCount;
		public int overlapping;
		public int windowType;
		public float squareAverageV;
		public float squareAverageS;
		public int sensorType;
		public Spectrum spectrum[] = null;
		public Spectrum octave1[] = null;
		public Spectrum octave3[] = null;
		public MemSignal signal = null;
		
		public SpectrumItem()
		{
			number = 0;
			measureParam = -1;
			calculatedParam = -1;
			measureMode = -1;
			spectrumType = -1;
			linesCount = -1;
			dumpsCount = -1;
			overlapping = -1;
			windowType = -1;
			squareAverageV = 0;
			squareAverageS = 0;
			sensorType = -1;
			spectrum = null;
			octave1 = null;
			octave3 = null;
			signal = null;
		}
	}
	
	/**
	 * Recorder entry; -1 is the unset default for signalId and measureParam.
	 */
	public static class RegistratorItem extends Item
	{
		public int signalLength;
		public int signalId;
		public int measureParam;
		
		public RegistratorItem()
		{
			signalLength = 0;
			signalId = -1;
			measureParam = -1;
		}
	}
	
	/**
	 * Base for the two dated item lists: holds Items in an untyped ArrayList and reads and writes
	 * XML through hooks that subclasses override (createItem, loadElement, assignItemFromXml,
	 * addItemToXml).
	 */
	public static class List
	{
		private ArrayList list = new ArrayList();
		
		public int getCount()
		{
			return list.size();
		}
		public void add( Item item )
		{
			list.add( item );
		}
		/**
		 * remove(int) drops by position; remove(Object) drops the first equal element, which for
		 * Item means the same instance since equals is not overridden.
		 */
		public void remove( int i )
		{
			list.remove( i );
		}
		public void remove( Object item )
		{
			list.remove( item );
		}
		public Item getItem( int i )
		{
			return (Item)list.get( i );
		}
		public void clear()
		{
			list.clear();
		}
		public void exchange( int i1, int i2 )
		{
			Object tmp = list.get( i1 );
			list.set( i1, list.get( i2 ) );
			list.set( i2, tmp );
		}
		/**
		 * Linear scan for the first item whose date has exactly the same millisecond time, or -1
		 * if none. Dates read from a file carry whole seconds only, so a probe must match that
		 * precision.
		 */
		public int find( GregorianCalendar date )
		{
			int n = getCount();
			for( int i = 0; i < n; i++ )
			{
				if( ((Item)list.get( i )).date.getTime().compareTo( date.getTime() ) == 0 )
					return i;
			}
			return -1;
		}
		/**
		 * Swaps whenever the earlier item is older than a later one, leaving the list newest
		 * first. For example, dates 1,3,2 become 3,1,2 when positions 0 and 1 are compared, then
		 * 3,2,1 when positions 1 and 2 are compared. Cost grows with the square of the count.
		 */
		public void sort()
		{
			int count = getCount();
			for( int i = 0; i < count-1; i++ )
			{
				for( int i1 = i + 1; i1 < count; i1++ )
				{
					if( getItem( i ).compareTo( getItem( i1 ) ) < 0 )
						exchange( i, i1 );
				}
			}
		}
		/**
		 * Writes nothing in the base; each subclass writes its own section wrapper and calls
		 * addItemToXml once per item.
		 */
		public void addToXml( Document doc, Element rootElement )
		{
			
		}
		/**
		 * Appends the shared fields of item i as child elements of the given ITEM element, each
		 * followed by a newline text node; subclasses call this first and then add their own
		 * fields.
		 */
		protected void addItemToXml( Document doc, Element rootElement, int i )
		{
			Element el;
			Text te;
			Item item = getItem( i );
			el = doc.createElement("DATE");
			// The date is written as a long date plus medium time in English, the same pattern
			// assignItemFromXml parses, so the two must change together; milliseconds are not
			// kept.
			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM, Locale.ENGLISH);
			te = doc.createTextNode( df.format( item.date.getTime() ) );
			el.appendChild( te );
			rootElement.appendChild( el );
			rootElement.appendChild( doc.createTextNode("\n") );
			el = doc.createElement("OBJECT_ENG");
			te = doc.createTextNode( String.valueOf( item.objEng ) );
			el.appendChild( te );
			rootElement.appendChild( el );
			rootElement.appendChild( doc.createTextNode("\n") );
			el = doc.createElement("OBJECT_RUS");
			te = doc.createTextNode( String.valueOf( item.objRus ) );
			el.appendChild( te );
			rootElement.appendChild( el );
			rootElement.appendChild( doc.createTextNode("\n") );
			el = doc.createElement("MEASURE_K");
			te = doc.createTextNode( String.valueOf( item.measureK ) );
			el.appendChild( te );
			rootElement.appendChild( el );
			rootElement.appendChild( doc.createTextNode("\n") );
			el = doc.createElement("RANGE");
			te = doc.createTextNode( String.valueOf( item.range ) );
			el.appendChild( te );
			rootElement.appendChild( el );
			rootElement.appendChild( doc.createTextNode("\n") );
			el = doc.createElement("AMPLIFIER");
			te = doc.createTextNode( String.valueOf( item.amplifierValue ) );
			el.appendChild( te );
			rootElement.appendChild( el );
			rootElement.appendChild( doc.createTextNode("\n") );
			el = doc.createElement("LOW_FREQUENCY");
			te = doc.createTextNode( String.valueOf( item.lowFrequency ) );
			el.appendChild( te );
			rootElement.appendChild( el );
			rootElement.appendChild( doc.createTextNode("\n") );
			el = doc.createElement("COMMENTS");
			te = doc.createTextNode( item.comments );
			el.appendChild( te );
			rootElement.appendChild( el );
			rootElement.appendChild( doc.createTextNode("\n") );
		}
		/**
		 * Each child element named ITEM becomes one item, and any other element goes to
		 * loadElement, so a section can carry list-level settings beside its items. Items are
		 * appended, so loading a section twice without clear() duplicates them.
		 */
		public void loadFromXml( Element rootElement )
		{
			NodeList nl = rootElement.getChildNodes();
			Node n;
			Element el;
			int count = nl.getLength();
			for( int i = 0; i < count; i ++ )
			{
				n = nl.item( i );
				if( n instanceof Element )
				{
					el = (Element)n;
					String nodeName = el.getNodeName();
					if( !nodeName.equals( "ITEM" ) )
						loadElement( el );
					else
						loadItemFromXml( el );
				}
			}
		}
		protected void loadElement( Element el )
		{
		}
		/**
		 * Creates the subclass's item type and applies each child element to it. The item is kept
		 * only if a DATE was parsed, since compareTo and find need a date.
		 */
		protected void loadItemFromXml( Element rootElement )
		{
			NodeList nl = rootElement.getChildNodes();
			Node n;
			Element el;
			int count = nl.getLength();
			Item item = createItem();
			for( int i = 0; i < count; i++ )
			{
				n = nl.item( i );
				if( n instanceof Element )
				{
					el = (Element)n;
					assignItemFromXml( item, el );
				}
			}
			if( item.date != null )
				add( item );
		}
		/**
		 * Handles the tags common to all items. Elements with no child or an unrecognised name are
		 * ignored, and a value that fails to parse leaves the field at its constructor default.
		 */
		protected void assignItemFromXml( Item item, Element el )
		{
			String nodeName = el.getNodeName();
			Text t = (Text)el.getFirstChild();
			if( t == null )
				return;
			String s = t.getData();
			if( s == null )
				return;
			if( nodeName.equals("DATE") )
			{
				try
				{
					DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM, Locale.ENGLISH);
					Date date = df.parse( s.trim() );
					GregorianCalendar gc = new GregorianCalendar();
					gc.setTime( date );
					item.date = gc;
				}
				catch( Exception e1 )
				{
				}
				return;
			}
			if( nodeName.equals("OBJECT_ENG") )
			{
				try
				{
					item.objEng = Integer.parseInt( s.trim() );
				}
				catch( Exception e1 )
				{
				}
				return;
			}
			if( nodeName.equals("OBJECT_RUS") )
			{
				try
				{
					item.objRus = Integer.parseInt( s.trim() );
				}
				catch( Exception e1 )
				{
				}
				return;
			}
			if( nodeName.equals("MEASURE_K") )
			{
				try
				{
					item.measureK = Float.parseFloat( s.trim() );
				}
				catch( Exception e1 )
				{
				}
				return;
			}
			if( nodeName.equals("RANGE") )
			{
				try
				{
					item.range = Integer.parseInt( s.trim() );
				}
				catch( Exception e1 )
				{
				}
				return;
			}
			if( nodeName.equals("AMPLIFIER") )
			{
				try
				{
					item.amplifierValue = Integer.parseInt( s.trim() );
				}
				catch( Exception e1 )
				{
				}
				return;
			}
			if( nodeName.equals("LOW_FREQUENCY") )
			{
				try
				{
					item.lowFrequency = Float.parseFloat( s.trim() );
				}
				catch( Exception e1 )
				{
				}
				return;
			}
			// Comments are kept untrimmed, unlike the numeric fields.
			if( nodeName.equals("COMMENTS") )
			{
				if( s != null )
					item.comments = s;
				return;
			}
		}
		protected Item createItem()
		{
			return new Item();
		}
	}
	
	/**
	 * Reads and writes the SPECTRUM section; each of its ITEM elements carries the common fields
	 * followed by the spectrum-specific ones.
	 */
	public static class SpectrumList extends List
	{
		/**
		 * Emits a newline, then SPECTRUM with one ITEM per item and newline text nodes between
		 * them; unlike the registrator section, no list-level settings are written.
		 */
		@Override
		public void addToXml( Document doc, Element rootElement )
		{
			Element el;
			rootElement.appendChild( doc.createTextNode("\n") );
			el = doc.createElement("SPECTRUM");
			rootElement.appendChild( el );
			el.appendChild( doc.createTextNode("\n") );
			int count = getCount();
			for( int i = 0; i < count; i++ )
			{
				Element itemEl;
				itemEl = doc.createElement("ITEM");
				el.appendChild( itemEl );
				itemEl.appendChild( doc.createTextNode("\n") );
				addItemToXml( doc, itemEl, i );
				el.appendChild( doc.createTextNode("\n") );
			}
			rootElement.appendChild( doc.createTextNode("\n") );
		}
	
		@Override
		protected void addItemToXml( Document doc, Element rootElement, int i )
		{
			super.addItemToXml( doc, rootElement, i );
			Element el;
			Text te;
			SpectrumItem item = (SpectrumItem)getItem( i );
			el = doc.createElement("NUMBER");
			te = doc.createTextNode( String.valueOf( item.number ) );
			el.appendChild( te );
			rootElement.appendChild( el );
			rootElement.appendChild( doc.createTextNode("\n") );
			el = doc.createElement("MEASURE_PARAM");
			te = doc.createTextNode( String.valueOf( item.measureParam ) );
			el.appendChild( te );
			rootElement.appendChild( el );
			rootElement.appendChild( doc.createTextNode("\n") );
			el = doc.createElement("MEASURE_MODE");
			te = doc.createTextNode( String.valueOf( item.measureMode ) );
			el.appendChild( te );
			rootElement.appendChild( el );
			rootElement.appendChild( doc.createTextNode("\n") );
			el = doc.createElement("SPECTRUM_TYPE");
			te = doc.createTextNode( String.valueOf( item.spectrumType ) );
			el.appendChild( te );
			rootElement.appendChild( el );
			rootElement.appendChild( doc.createTextNode("\n") );
			el = doc.createElement("LINES_COUNT");
			te = doc.createTextNode( String.valueOf( item.linesCount ) );
			el.appendChild( te );
			rootElement.appendChild( el );
			rootElement.appendChild( doc.createTextNode("\n") );
			el = doc.createElement("DUMPS_COUNT");
			te = doc.createTextNode( String.valueOf( item.dumpsCount ) );
			el.appendChild( te );
			rootElement.appendChild( el );
			rootElement.appendChild( doc.createTextNode("\n") );
			el = doc.createElement("OVERLAPPING");
			te = doc.createTextNode( String.valueOf( item.overlapping ) );
			el.appendChild( te );
			rootElement.appendChild( el );
			rootElement.appendChild( doc.createTextNode("\n") );
			el = doc.createElement("WINDOW_TYPE");
			te = doc.createTextNode( String.valueOf( item.windowType ) );
			el.appendChild( te );
			rootElement.appendChild( el );
			rootElement.appendChild( doc.createTextNode("\n") );
			el = doc.createElement("SQUARE_AVERAGE_V");
			te = doc.createTextNode( String.valueOf( item.squareAverageV ) );
			el.appendChild( te );
			rootElement.appendChild( el );
			rootElement.appendChild( doc.createTextNode("\n") );
			el = doc.createElement("SQUARE_AVERAGE_S");
			te = doc.createTextNode( String.valueOf( item.squareAverageS ) );
			el.appendChild( te );
			rootElement.appendChild( el );
			rootElement.appendChild( doc.createTextNode("\n") );
			el = doc.createElement("SENSOR_TYPE");
			te = doc.createTextNode( String.valueOf( item.sensorType ) );
			el.appendChild( te );
			rootElement.appendChild( el );
			rootElement.appendChild( doc.createTextNode("\n") );
			// Arrays are written as hex text from spectrumToString. A null or empty array becomes
			// an empty element, which reads back as a null field because assignItemFromXml returns
			// early when the element has no child.
			el = doc.createElement("SPECTRUM");
			te = doc.createTextNode( spectrumToString( item.spectrum ) );
			el.appendChild( te );
			rootElement.appendChild( el );
			rootElement.appendChild( doc.createTextNode("\n") );
			el = doc.createElement("OCTAVE1");
			te = doc.createTextNode( spectrumToString( item.octave1 ) );
			el.appendChild( te );
			rootElement.appendChild( el );
			rootElement.appendChild( doc.createTextNode("\n") );
			el = doc.createElement("OCTAVE3");
			te = doc.createTextNode( spectrumToString( item.octave3 ) );
			el.appendChild( te );
			rootElement.appendChild( el );
			rootElement.appendChild( doc.createTextNode("\n") );
			// The signal's sample data goes through signalToString; a missing signal is written as
			// an empty element.
			el = doc.createElement("SIGNAL");
			te = doc.createTextNode( signalToString( item.signal == null ? null : item.signal.getData() ) );
			el.appendChild( te );
			rootElement.appendChild( el );
			rootElement.appendChild( doc.createTextNode("\n") );
		}

		/**
		 * Checks spectrum-only tags first and hands anything else to the base, so a tag name
		 * handled here shadows a base tag of the same name.
		 */
		@Override
		protected void assignItemFromXml( Item item, Element el )
		{
			String nodeName = el.getNodeName();
			Text t = (Text)el.getFirstChild();
			if( t == null )
				return;
			String s = t.getData();
			if( s == null )
				return;
			if( nodeName.equals("NUMBER") )
			{
				try
				{
					((SpectrumItem)item).number =  Integer.parseInt( s.trim() );
				}
				catch( Exception e1 )
				{
				}
				return;
			}
			if( nodeName.equals("MEASURE_PARAM") )
			{
				try
				{
					((SpectrumItem)item).measureParam =  Integer.parseInt( s.trim() );
				}
				catch( Exception e1 )
				{
				}
				return;
			}
			if( nodeName.equals("MEASURE_MODE") )
			{
				try
				{
					((SpectrumItem)item).measureMode =  Integer.parseInt( s.trim() );
				}
				catch( Exception e1 )
				{
				}
				return;
			}
			if( nodeName.equals("SPECTRUM_TYPE") )
			{
				try
				{
					((SpectrumItem)item).spectrumType = Integer.parseInt( s.trim() );
				}
				catch( Exception e1 )
				{
				}
				return;
			}
			if( nodeName.equals("LINES_COUNT") )
			{
				try
				{
					((SpectrumItem)item).linesCount = Integer.parseInt( s.trim() );
				}
				catch( Exception e1 )
				{
				}
				return;
			}
			if( nodeName.equals("DUMPS_COUNT") )
			{
				try
				{
					((SpectrumItem)item).dumpsCount = Integer.parseInt( s.trim() );
				}
				catch( Exception e1 )
				{
				}
				return;
			}
			if( nodeName.equals("OVERLAPPING") )
			{
				try
				{
					((SpectrumItem)item).overlapping = Integer.parseInt( s.trim() );
				}
				catch( Exception e1 )
				{
				}
				return;
			}
			if( nodeName.equals("WINDOW_TYPE") )
			{
				try
				{
					((SpectrumItem)item).windowType = Integer.parseInt( s.trim() );
				}
				catch( Exception e1 )
				{
				}
				return;
			}
			if( nodeName.equals("SQUARE_AVERAGE_V") )
			{
				try
				{
					((SpectrumItem)item).squareAverageV = Float.parseFloat( s.trim() );
				}
				catch( Exception e1 )
				{
				}
				return;
			}
			if( nodeName.equals("SQUARE_AVERAGE_S") )
			{
				try
				{
					((SpectrumItem)item).squareAverageS = Float.parseFloat( s.trim() );
				}
				catch( Exception e1 )
				{
				}
				return;
			}
			if( nodeName.equals("SENSOR_TYPE") )
			{
				try
				{
					((SpectrumItem)item).sensorType =  Integer.parseInt( s.trim() );
				}
				catch( Exception e1 )
				{
				}
				return;
			}
			// stringToSpectrum returns null for text with a bad length or checksum, so a damaged
			// array loads as null without raising an error.
			if( nodeName.equals("SPECTRUM") )
			{
				try
				{
					((SpectrumItem)item).spectrum =  stringToSpectrum( s.trim() ); 
				}
				catch( Exception e1 )
				{
				}
				return;
			}
			if( nodeName.equals("OCTAVE1") )
			{
				try
				{
					((SpectrumItem)item).octave1 =  stringToSpectrum( s.trim() ); 
				}
				catch( Exception e1 )
				{
				}
				return;
			}
			if( nodeName.equals("OCTAVE3") )
			{
				try
				{
					((SpectrumItem)item).octave3 =  stringToSpectrum( s.trim() ); 
				}
				catch( Exception e1 )
				{
				}
				return;
			}
			if( nodeName.equals("SIGNAL") )
			{
				try
				{
					((SpectrumItem)item).signal =  new MemSignal( stringToSignal( s.trim() ) ); 
				}
				catch( Exception e1 )
				{
				}
				return;
			}
			super.assignItemFromXml( item, el );
		}
		
		/**
		 * Makes List.loadItemFromXml build SpectrumItem, which the casts in this class rely on.
		 */
		@Override
		protected Item createItem()
		{
			return new SpectrumItem();
		}
	}
	
	/**
	 * Reads and writes the REGISTRATOR section, which carries one list-level SIGNAL_NEXT_ID
	 * element before its items.
	 */
	public static class RegistratorList extends List
	{
		/**
		 * Static, so every Data instance shares it. save writes the current value and load
		 * replaces it; clear() does not reset it.
		 */
		public static int signalNextId = 1;
		
		@Override
		public void addToXml( Document doc, Element rootElement )
		{
			Element regEl;
			Element el;
			Text te;
			rootElement.appendChild( doc.createTextNode("\n") );
			regEl = doc.createElement("REGISTRATOR");
			rootElement.appendChild( regEl );
			regEl.appendChild( doc.createTextNode("\n") );
			el = doc.createElement("SIGNAL_NEXT_ID");
			te = doc.createTextNode( String.valueOf( signalNextId ) );
			el.appendChild( te );
			regEl.appendChild( el );
			regEl.appendChild( doc.createTextNode("\n") );
			int count = getCount();
			for( int i = 0; i < count; i++ )
			{
				Element itemEl;
				itemEl = doc.createElement("ITEM");
				regEl.appendChild( itemEl );
				itemEl.appendChild( doc.createTextNode("\n") );
				addItemToXml( doc, itemEl, i );
				regEl.appendChild( doc.createTextNode("\n") );
			}
			rootElement.appendChild( doc.createTextNode("\n") );
		}
		
		/**
		 * Only SIGNAL_NEXT_ID is recognised; a value that does not parse leaves the counter
		 * unchanged.
		 */
		@Override
		protected void loadElement( Element el )
		{
			String nodeName = el.getNodeName();
			Text t = (Text)el.getFirstChild();
			if( t == null )
				return;
			String s = t.getData().trim();
			if( nodeName.equals("SIGNAL_NEXT_ID") )
			{
				try
				{
					signalNextId = Integer.parseInt( s );
				}
				catch( Exception e )
				{
					return;
				}
			}
		}

		@Override
		protected void addItemToXml( Document doc, Element rootElement, int i )
		{
			super.addItemToXml( doc, rootElement, i );
			Element el;
			Text te;
			RegistratorItem item = (RegistratorItem)getItem( i );
			el = doc.createElement("SIGNAL_LENGTH");
			te = doc.createTextNode( String.valueOf( item.signalLength ) );
			el.appendChild( te );
			rootElement.appendChild( el );
			rootElement.appendChild( doc.createTextNode("\n") );
			el = doc.createElement("SIGNAL_ID");
			te = doc.createTextNode( String.valueOf( item.signalId ) );
			el.appendChild( te );
			rootElement.appendChild( el );
			rootElement.appendChild( doc.createTextNode("\n") );
			el = doc.createElement("MEASURE_PARAM");
			te = doc.createTextNode( String.valueOf( item.measureParam ) );
			el.appendChild( te );
			rootElement.appendChild( el );
			rootElement.appendChild( doc.createTextNode("\n") );
		}

		/**
		 * MEASURE_PARAM is read here into RegistratorItem's own field, and other tags fall through
		 * to the base.
		 */
		@Override
		protected void assignItemFromXml( Item item, Element el )
		{
			String nodeName = el.getNodeName();
			Text t = (Text)el.getFirstChild();
			if( t == null )
				return;
			String s = t.getData();
			if( s == null )
				return;
			if( nodeName.equals("SIGNAL_LENGTH") )
			{
				try
				{
					((RegistratorItem)item).signalLength = Integer.parseInt( s.trim() );
				}
				catch( Exception e1 )
				{
				}
				return;
			}
			if( nodeName.equals("SIGNAL_ID") )
			{
				try
				{
					((RegistratorItem)item).signalId = Integer.parseInt( s.trim() );
				}
				catch( Exception e1 )
				{
				}
				return;
			}
			if( nodeName.equals("MEASURE_PARAM") )
			{
				try
				{
					((RegistratorItem)item).measureParam = Integer.parseInt( s.trim() );
				}
				catch( Exception e1 )
				{
				}
				return;
			}
			super.assignItemFromXml( item, el );
		}
		
		/**
		 * Makes the base build RegistratorItem, which the casts above rely on.
		 */
		@Override
		protected Item createItem()
		{
			return new RegistratorItem();
		}
	}
	
	public static class Description
	{
		public String text = "";
		
		public void clear()
		{
			text = "";
		}
		public void addToXml( Document doc, Element rootElement )
		{
			Element el;
			Text te;
			rootElement.appendChild( doc.createTextNode("\n") );
			el = doc.createElement("DESCRIPTION");
			rootElement.appendChild( el );
			te = doc.createTextNode( text );
			el.appendChild( te );
			rootElement.appendChild( doc.createTextNode("\n") );
		}
		/**
		 * Appends rather than assigns, so it relies on Data.load calling clear() first. Only the
		 * element's first child is read.
		 */
		public void loadFromXml( Element rootElement )
		{
			Text t = (Text)rootElement.getFirstChild();
			if( t == null )
				return;
			String s = t.getData();
			if( s == null )
				return;
			text += s;
		}
	}

	/**
	 * Named object; compareTo orders by id ascending, and equal ids compare as 0.
	 */
	public static class Obj implements Comparable
	{
		public int id;
		public String name;
		public String language;
		public boolean checked;
		
		public Obj()
		{
			id = -1;
			name = "";
			language = "";
			checked = false;
		}
		
		public int compareTo( Object item )
		{
			return ((Obj)item).id == id ? 0 : (((Obj)item).id < id ? 1 : -1); 
		}
	}
	
	/**
	 * List of Obj entries, separate from the dated lists. Its id lookups assume the entries are in
	 * ascending id order.
	 */
	public static class ObjList
	{
		private ArrayList list = new ArrayList();
		
		public int getCount()
		{
			return list.size();
		}
		public void remove( int index )
		{
			list.remove( index );
		}
		public void add( Obj obj )
		{
			list.add( obj );
		}
		public void clear()
		{
			list.clear();
		}
		public Obj getItem( int i )
		{
			return (Obj)list.get( i );
		}
		/**
		 * Writes OBJECTS with one ITEM per entry, each holding ID, NAME, LANGUAGE and CHECKED.
		 */
		public void addToXml( Document doc, Element rootElement )
		{
			Element el;
			rootElement.appendChild( doc.createTextNode("\n") );
			el = doc.createElement("OBJECTS");
			rootElement.appendChild( el );
			el.appendChild( doc.createTextNode("\n") );
			int count = getCount();
			for( int i = 0; i < count; i++ )
			{
				Element itemEl;
				itemEl = doc.createElement("ITEM");
				el.appendChild( itemEl );
				itemEl.appendChild( doc.createTextNode("\n") );
				addItemToXml( doc, itemEl, i );
				el.appendChild( doc.createTextNode("\n") );
			}
			rootElement.appendChild( doc.createTextNode("\n") );
		}
		protected void addItemToXml( Document doc, Element rootElement, int i )
		{
			Element el;
			Text te;
			Obj item = getItem( i );
			el = doc.createElement("ID");
			te = doc.createTextNode( String.valueOf( item.id ) );
			el.appendChild( te );
			rootElement.appendChild( el );
			rootElement.appendChild( doc.createTextNode("\n") );
			el = doc.createElement("NAME");
			te = doc.createTextNode( item.name );
			el.appendChild( te );
			rootElement.appendChild( el );
			rootElement.appendChild( doc.createTextNode("\n") );
			el = doc.createElement("LANGUAGE");
			te = doc.createTextNode( item.language );
			el.appendChild( te );
			rootElement.appendChild( el );
			rootElement.appendChild( doc.createTextNode("\n") );
			el = doc.createElement("CHECKED");
			te = doc.createTextNode( String.valueOf( item.checked ) );
			el.appendChild( te );
			rootElement.appendChild( el );
			rootElement.appendChild( doc.createTextNode("\n") );
		}
		/**
		 * Every ITEM child becomes an Obj, even one with no recognised fields, which then has id
		 * -1 and empty strings; other children are ignored.
		 */
		public void loadFromXml( Element rootElement )
		{
			NodeList nl = rootElement.getChildNodes();
			Node n;
			Element el;
			int count = nl.getLength();
			for( int i = 0; i < count; i ++ )
			{
				n = nl.item( i );
				if( n instanceof Element )
				{
					el = (Element)n;
					String nodeName = el.getNodeName();
					if( nodeName.equals("ITEM") )
					{
						Obj obj = loadItemFromXml( el );
						add( obj );
					}
				}
			}
		}
		/**
		 * Text values are trimmed. An ID that fails to parse stays -1, and CHECKED is true only
		 * for the text true in any letter case.
		 */
		protected Obj loadItemFromXml( Element rootElement )
		{
			Obj obj = new Obj();
			NodeList nl = rootElement.getChildNodes();
			Node n;
			Element el;
			int count = nl.getLength();
			for( int i = 0; i < count; i ++ )
			{
				n = nl.item( i );
				if( n instanceof Element )
				{
					el = (Element)n;
					String nodeName = el.getNodeName();
					Text t = (Text)el.getFirstChild();
					if( t != null )
					{
						String s = t.getData().trim();
						if( nodeName.equals("ID") )
						{
							try
							{
								obj.id =  Integer.parseInt( s );
							}
							catch( Exception e1 )
							{
							}
						}
						else if( nodeName.equals("NAME") )
						{
							obj.name = s;
						}
						else if( nodeName.equals("LANGUAGE") )
						{
							obj.language = s;
						}
						else if( nodeName.equals("CHECKED") )
						{
							obj.checked = s.equalsIgnoreCase("true") ? true : false;
						}
					}
				}
			}
			return obj;
		}
		public void exchange( int i1, int i2 )
		{
			Object tmp = list.get( i1 );
			list.set( i1, list.get( i2 ) );
			list.set( i2, tmp );
		}
		/**
		 * Exchanges whenever position i holds a larger id than a later one, then sets ob1 to the
		 * entry now at i, leaving ids ascending. For example, ids 5,2,7: 5 and 2 swap to give
		 * 2,5,7, then 2 against 7 and 5 against 7 keep that order.
		 */
		public void sort()
		{
			int count = getCount();
			for( int i = 0; i < count-1; i++ )
			{
				Obj ob1 = getItem( i );
				for( int i1 = i + 1; i1 < count; i1++ )
				{
					Obj ob2 = getItem( i1 );
					if( ob1.compareTo( ob2 ) > 0 )
					{
						exchange( i, i1 );
						ob1 = ob2;
					}
				}
			}
		}
		/**
		 * Bisection over ids, correct only after sort(); on an unsorted list it can miss ids that
		 * are present. With duplicate ids, any one of their positions may be returned.
		 */
		public int find( int id )
		{
			int leftPos = 0;
			int rightPos = getCount()-1;
			while( leftPos <= rightPos )
			{
				int pos = ( leftPos + rightPos ) / 2;
				Obj item = getItem( pos );
				if( item.id == id )
					return pos;
				if( item.id < id )
					leftPos = pos + 1;
				else
					rightPos = pos - 1;
			}
			return -1;
		}
		/**
		 * Returns an empty string when no object has the id.
		 */
		public String getNameById( int id )
		{
			int i = find( id );
			if( i < 0 )
				return "";
			return getItem( i ).name;
		}
		/**
		 * Linear, case-insensitive match on both name and language; returns the first hit or -1.
		 */
		public int find( String name, String language )
		{
			for( int i = 0; i < getCount(); i++ )
			{
				if( getItem( i ).name.compareToIgnoreCase( name ) == 0 &&
					getItem( i ).language.compareToIgnoreCase( language ) == 0 )
					return i;
			}
			return -1;
		}
		/**
		 * Largest id present, or -1 for an empty list; does not need the list sorted.
		 */
		public int getLastId()
		{
			int id = -1;
			for( int i = 0; i < getCount(); i++ )
			{
				if( getItem( i ).id > id )
					id = getItem( i ).id;
			}
			return id;
		}
	}
	
	/**
	 * Encodes the float's raw IEEE 754 bits, so NaN payloads and -0.0 round-trip exactly through
	 * hexStringToFloat.
	 */
	public static String floatToHexString( float value )
	{
		int i = Float.floatToRawIntBits( value );
		return intToHexString( i );
	}

	/**
	 * Emits exactly 8 uppercase hex digits, least significant nibble first: 0x12 gives 21000000.
	 * hexStringToInt reads them in reverse, and all 32 bits are consumed in the 8 steps, so
	 * negatives round-trip too.
	 */
	public static String intToHexString( int value )
	{
		StringBuffer sb = new StringBuffer( 8 );
		int tmp;
		for( int i = 0; i < 8; i++ )
		{
			tmp = value & 0xF;
			// Maps 0-9 to '0'-'9' and 10-15 to 'A'-'F'.
			tmp += tmp < 10 ? '0' : 'A' - 10;
			sb.append( (char)tmp );
			value >>= 4;
		}
		return sb.toString();
	}

	/**
	 * Same nibble order as intToHexString but with 4 digits; the arithmetic shift does not matter
	 * because only the low 16 bits are emitted.
	 */
	public static String shortToHexString( short value )
	{
		StringBuffer sb = new StringBuffer( 4 );
		int tmp;
		for( int i = 0; i < 4; i++ )
		{
			tmp = value & 0xF;
			tmp += tmp < 10 ? '0' : 'A' - 10;
			sb.append( (char)tmp );
			value >>= 4;
		}
		return sb.toString();
	}

	public static float hexStringToFloat( String s )
	{
		int i = hexStringToInt( s );
		return Float.intBitsToFloat( i );
	}
	
	/**
	 * Reads the first 8 characters, which must be uppercase hex digits. The last of them is the
	 * most significant nibble, which undoes intToHexString's order.
	 */
	public static int hexStringToInt( String s )
	{
		int value = 0;
		char c;
		for( int i = 0; i < 8; i++ )
		{
			c = s.charAt( 7 - i );
			// Undoes the digit mapping: '0'-'9' minus 48, 'A'-'F' minus 55.
			c -= c <= '9' ? '0' : 'A'- 10; 
			value = value << 4;
			value |= c;
		}
		return value;
	}

	/**
	 * Four-digit counterpart; the short cast on each shift keeps the value in 16 bits, so FFFF
	 * decodes to -1.
	 */
	public static short hexStringToShort( String s )
	{
		short value = 0;
		char c;
		for( int i = 0; i < 4; i++ )
		{
			c = s.charAt( 3 - i );
			c -= c <= '9' ? '0' : 'A'- 10; 
			value = (short)(value << 4);
			value |= c;
		}
		return value;
	}
	
	/**
	 * Plain sum of character codes: "A1" gives 65 + 49 = 114.
	 */
	public static int calcCheckSum( String s )
	{
		int cs = 0;
		int n = s.length();
		for( int i = 0; i < n; i++ )
			cs += s.charAt( i );
		return cs;
	}
	
	/**
	 * Keeps only digits and uppercase A-F, dropping whitespace, separators and lowercase letters:
	 * "1a B2" becomes "1B2".
	 */
	public static String cleanHexString( String s )
	{
		int n = s.length();
		StringBuffer sb = new StringBuffer( n );
		char c;
		for( int i = 0; i < n; i++ )
		{
			c = s.charAt( i );
			if( ( '0' <= c && c <= '9' ) || ( 'A' <= c && c <= 'F' ) )
				sb.append( c );
		}
		return sb.toString();
	}

	/**
	 * The last 8 characters must equal intToHexString of the sum of all characters before them;
	 * strings shorter than 8 fail.
	 */
	public static boolean checkCheckSum( String s )
	{
		int n = s.length();
		if( n < 8 )
			return false;
		int cs = 0;
		for( int i = 0; i < n - 8; i++ )
			cs += s.charAt( i );
		if( s.substring( n - 8 ).compareTo( intToHexString( cs ) ) == 0 )
			return true;
		return false;
	}
	
	/**
	 * Each point takes 16 characters, frequency then amplitude, and an 8-character checksum of
	 * everything before it follows, so two points give 40 characters. Null or empty input gives an
	 * empty string, not a lone checksum.
	 */
	public static String spectrumToString( Spectrum spectrum[] )
	{
		if( spectrum == null )
			return "";
		int n = spectrum.length;
		if( n == 0 )
			return "";
		StringBuffer buff = new StringBuffer( 1024 );
		for( int i = 0; i < n; i++ )
		{
			buff.append( floatToHexString( spectrum[i].frequency ) );
			buff.append( floatToHexString( spectrum[i].amplitude ) );
		}
		buff.append( intToHexString( calcCheckSum( buff.toString() ) ) );
		return buff.toString();
	}
	
	public static Spectrum[] stringToSpectrum( String s )
	{
		if( s == null )
			return null;
		int len = s.length();
		if( len < 4 )
			return null;
		// Length must be 8 plus a positive multiple of 16. For example, 40 gives n = 2, 32 fails
		// the remainder test, and lengths 4 to 23 give n = 0.
		int n = ( len - 8 ) / 16;
		if( n == 0 )
			return null;
		if( ( len - 8 ) % 16 != 0 )
			return null;
		if( !checkCheckSum( s ) )
			return null;
		Spectrum spectrum[] = new Spectrum[n];
		for( int i = 0; i < n; i++ )
		{
			spectrum[i] = new Spectrum();
			spectrum[i].frequency = hexStringToFloat( s.substring( i * 8 * 2, i * 8 * 2 + 8 ) );
			spectrum[i].amplitude = hexStringToFloat( s.substring( i * 8 * 2 + 8, ( i + 1 ) * 8 * 2 ) );
		}
		return spectrum;
	}
	
	/**
	 * Each sample takes 4 hex characters, then 4 more hold the checksum cut to its low 16 bits, so
	 * 3 samples give 16 characters.
	 */
	public static String signalToString( short signal[] )
	{
		if( signal == null )
			return "";
		int n = signal.length;
		if( n == 0 )
			return "";
		StringBuffer buff = new StringBuffer( 1024 );
		for( int i = 0; i < n; i++ )
		{
			buff.append( shortToHexString( signal[i] ) );
		}
		buff.append( shortToHexString( (short)calcCheckSum( buff.toString() ) ) );
		return buff.toString();
	}
	
	/**
	 * Decodes every 4-character group except the final one, which is the checksum trailer and is
	 * skipped; 16 characters give 3 samples. Length must be 4 plus a positive multiple of 4.
	 */
	public static short[] stringToSignal( String s )
	{
		if( s == null )
			return null;
		int len = s.length();
		if( len < 4 )
			return null;
		int n = ( len - 4 ) / 4;
		if( n == 0 )
			return null;
		if( ( len - 4 ) % 4 != 0 )
			return null;
		short signal[] = new short[n];
		for( int i = 0; i < n; i++ )
		{
			signal[i] = hexStringToShort( s.substring( i * 4, ( i + 1 ) * 4 ) );
		}
		return signal;
	}
	
	/**
	 * Little-endian: bytes 0x34 then 0x12 at pos give 0x1234. Masking with 0xFF stops each byte
	 * from being sign-extended.
	 */
	private static short readShort( byte buff[], int pos )
	{
		short value = 0;
		for( int i = 0; i < 2; i++ )
		{
			value |= ( buff[pos + i] & 0xFF ) << ( i * 8 );
		}
		return value;
	}
}
