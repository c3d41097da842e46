package com.seldetia.solrbrowser.control.resource.manipulator;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.resource.ResourceControllerData;
import com.seldetia.solrbrowser.control.search.ISearchController;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.util.impl.SHIProgrammingUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.iterators.ArrayIterator;

/**
 * superclass for all Document manipulators
 *
 */
public abstract class AResourceManipulator implements Runnable, IResourceManipulator {

	protected ResourceControllerData		data;
	protected IConfigurationServiceProvider	config;
	/**
	 * Configuration keys are built as prefix plus entry name, so the prefix keeps a trailing dot.
	 */
	protected String						propertyPrefix		= this.getClass().getName() + ".";

	/**
	 * Input Stream to manipulate
	 */
	protected PipedInputStream				in					= null;
	/**
	 * Output Stream to write on
	 */
	protected PipedOutputStream				out					= null;

	/**
	 * Controller for authorization
	 */
	protected IAuthController				authController		= null;
	protected ISearchController				searchController	= null;

	protected boolean						inComment			= false;

	private final static ISHILogger			LOGGER				= ShiLoggerFactory.getLogger(AResourceManipulator.class);

	/**
	 * InputStream to read from
	 */
	protected InputStreamReader				inStream			= null;
	/**
	 * output stream to write on
	 */
	protected OutputStreamWriter			outStream			= null;

	protected String						encoding			= "UTF-8";

	/**
	 * read byte
	 */
	protected int							readByte			= 0;

	/**
	 * the max. length of a tag that should be searched
	 */
	protected int							maxTagLength		= 0;

	/**
	 * If true the search will be continued at the next term ... Only the next
	 * term will be deleted
	 */
	protected boolean						continueThisTerm	= true;
	/**
	 * Content of the actual Buffer
	 */
	protected LinkedList<Character>			bufferChars			= new LinkedList<Character>();
	/**
	 * End position of the Tag
	 */
	protected int							tagEnd				= 0;
	/**
	 * If true, comments are removed from the output
	 */
	protected boolean						deleteComment		= true;
	/**
	 * Token that indicates the beginning of a comment
	 */
	protected String						commentStart		= "<!--";
	/**
	 * Token that indicates the end of a comment
	 */
	protected String						commentEnd			= "-->";
	/**
	 * List of tokens indicating the beginning or the end of a comment
	 */
	protected SearchChar					comStart			= null, comEnd = null;

	// ------------- attibutes ------------- //

	private boolean							isHtml5				= true;

	/**
	 * Current position in the search tree while running findChar
	 */
	protected SearchChar					actualChar;
	/**
	 * Current position in the buffer while running findChar
	 */
	protected int							bufferIter;

	public boolean isHtml5() {
		return isHtml5;
	}

	@Override
	public PipedOutputStream getPipedOutputStream() {

		// The pipe is created lazily, so a consumer that connects before run() gets the same
		// instance that run() writes to.
		if (this.out == null)
			this.out = new PipedOutputStream();
		return this.out;
	}

	public void setConfig(IConfigurationServiceProvider config) {
		this.config = config;
	}

	@Override
	public void setPipedInputStream(PipedInputStream in) {
		this.in = in;
	}

	/**
	 * Returns the property prefix or an new filled.
	 *
	 * @param currentClass
	 * @return
	 */
	protected String getPropertyPrefix(final Object currentClass) {
		if (StringUtil.isNullOrEmpty(this.propertyPrefix)) {
			return currentClass.getClass().getName() + ".";
		}
		return this.propertyPrefix;
	}

	public String getPropertyPrefix() {
		return this.propertyPrefix;
	}

	/**
	 * Copies byte by byte until end of stream, then closes both ends. If an IOException occurs, it
	 * is logged and the remaining streams are not closed here.
	 */
	public static void streamToNext(final PipedInputStream in, final PipedOutputStream out) {

		try {
			int readByte;
			while ((readByte = in.read()) != -1)
				out.write(readByte);
			in.close();
			out.close();
		} catch (final IOException e) {
			LOGGER.error("Error when copy and close the Stream in the Manipulators ", e);
		}
	}

	public void setPropertyPrefix(String propertyPrefix) {

		if (StringUtil.isNullOrEmpty(propertyPrefix))
			propertyPrefix = this.getClass().getName();
		// Always ends the prefix with a dot, matching the default built in the field initializer.
		if (!propertyPrefix.endsWith("."))
			propertyPrefix += ".";
		this.propertyPrefix = propertyPrefix;
	}

	@Override
	public void setData(final ResourceControllerData data) {
		this.data = data;
	}

	/**
	 * initialize the Object when Thread starts
	 */
	protected void init() {

		if (this.config != null) {
			// Configured values replace the defaults only when a configuration was set. Otherwise
			// UTF-8 and comment deletion stay in effect.
			this.encoding = this.config.getStringEntry(this.getPropertyPrefix(), PropertieEntry.DOCUMENT_ENCODING);
			this.deleteComment = this.config.getBooleanEntry(this.getPropertyPrefix(), PropertieEntry.MANIPULATOR_DELETE_COMMENT);
		}
	}

	/**
	 * currently only checks the InputStream
	 *
	 * @return
	 */
	protected boolean checkManipulatorData() {

		if (this.in == null) {
			try {
				// Closing the output pipe lets the downstream reader see end of stream instead of
				// waiting on a pipe that never gets data.
				this.out.close();
			} catch (final IOException e) {
				LOGGER.error(e.getMessage(), e);
			}
			return false;
		}
		return true;
	}

	/**
	 * remove from front add at ending
	 */
	protected void shiftBufferTerm(final boolean endOfStream) {

		// The buffer is a sliding window of at most maxTagLength chars. Once it is full, the
		// oldest char is dropped before the new one is added. At end of stream, chars are only
		// dropped, never added.
		if (this.bufferChars.size() > 0 && (endOfStream || this.bufferChars.size() == this.maxTagLength))
			this.bufferChars.removeFirst();
		if (!endOfStream)
			this.bufferChars.add((char) this.readByte);
	}

	protected void doAfterStream() {}

	/**
	 * to implement.
	 */
	protected abstract void manipulate();

	/**
	 * when Thread start read the inputStream to manipulate and define the manipulate method for
	 * each term
	 */
	@Override
	public void run() {

		this.init();

		this.out = this.getPipedOutputStream();

		if (this.checkManipulatorData() == false)
			return;

		try {
			this.outStream = new OutputStreamWriter(this.out, this.encoding);
			this.inStream = new InputStreamReader(this.in, this.encoding);

			while ((this.readByte = this.inStream.read()) != -1) {

				this.continueThisTerm = true;
				this.shiftBufferTerm(false);

				// manipulate() runs only once the window holds a full tag length, so a match is
				// never tested on a partial window.
				if (this.bufferChars.size() >= this.maxTagLength)
					this.manipulate();
			}
			// After the input ends, one char is dropped only when the last term was abandoned and
			// no tag end is pending.
			if (this.continueThisTerm == false || this.bufferChars.isEmpty() == false) {
				/**
				 * No else - this would result in doubled letters, while the endings
				 */
				if (this.continueThisTerm == false && this.bufferChars.isEmpty() == false && this.tagEnd == 0)
					this.shiftBufferTerm(true);
			}
			// Drains the window after end of stream. Each pass either consumes a tag or shifts one
			// char, so the loop ends.
			while (this.bufferChars.size() > 0) {
				this.continueThisTerm = true;

				this.manipulate();
				if (this.tagEnd == 0 && this.bufferChars.isEmpty() == false)
					this.shiftBufferTerm(true);
			}
			// The input is closed before doAfterStream(), so subclasses can still write output
			// there before the writers close.
			this.in.close();
			this.doAfterStream();

			this.outStream.close();
			this.out.close();
		} catch (final Exception e) {
			// Any exception, not only an interruption, sets the interrupt flag of the running
			// thread.
			LOGGER.error("The OutputStream was closed Exception from Class " + this.toString(), e);
			SHIProgrammingUtil.close(this.in);
			SHIProgrammingUtil.close(this.outStream);
			SHIProgrammingUtil.close(this.out);
			/**
			 * Restore interrupted state...
			 */
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * handle comment
	 */
	protected void handleComment() {

		// tagEnd is used here as a count of chars still to be skipped after a comment end.
		this.tagEnd = 0;

		if (this.comStart == null || this.comEnd == null) {

			this.comStart = this.fillSearchChar(this.commentStart);
			this.comEnd = this.fillSearchChar(this.commentEnd);
		}

		try {
			// Determine if comment stops in this term
			// break after checking. If you search the end of the tag the
			// beginning was already passed therefore start from next term.
			while ((this.tagEnd > 0 || this.inComment) && (this.readByte = this.inStream.read()) != -1) {
				// While tagEnd is positive, chars are shifted through the window without being
				// tested or written.
				if (this.tagEnd > 0) {
					this.tagEnd--;
					this.shiftBufferTerm(false);
					continue;
				}

				// Once the comment end is found with deletion on, tagEnd is set to 2 so the next
				// two chars are skipped without being tested or written.
				if (this.bufferContainsChar(this.comEnd)) {
					this.inComment = false;
					if (this.deleteComment)
						this.tagEnd = 2;
				}

				if (this.deleteComment == false)
					this.outStream.write(this.bufferChars.get(0));
				this.shiftBufferTerm(false);
			}
			// After end of stream, the rest of the window is scanned for the comment end, dropping
			// one char per pass.
			while (this.inComment && this.bufferChars.size() > 0) {
				if (this.bufferContainsChar(this.comEnd))
					this.inComment = false;
				else {
					if (this.deleteComment == false)
						this.outStream.write(this.bufferChars.get(0));
					this.shiftBufferTerm(true);
				}
			}
			// A new comment starting right after the one just closed is handled recursively.
			if (this.inComment == false && this.bufferContainsChar(this.comStart)) {
				this.inComment = true;
				this.handleComment();
			}
		} catch (final IOException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * set the first token in the Searchchar
	 *
	 * @param term
	 */
	protected SearchChar fillSearchChar(final String term) {
		return new SearchChar(this.createTermsToAdd(term));
	}

	/**
	 * add the term to an existing Searchchar
	 *
	 * @param term
	 * @param existing
	 */
	protected SearchChar fillSearchChar(final String term, final SearchChar existing) {
		existing.setFollower(this.createTermsToAdd(term));
		return existing;
	}

	/**
	 * 
	 * @param term
	 * @return
	 */
	protected List<Character> createTermsToAdd(final String term) {
		char[] termBytes;
		termBytes = term.toCharArray();

		final List<Character> termsToAdd = new ArrayList<Character>();
		// The leading 0 is a root placeholder that the SearchChar constructor consumes. The root
		// itself stores no char.
		termsToAdd.add((char) 0);
		for (int j = 0; j < termBytes.length; j++)
			termsToAdd.add(termBytes[j]);

		// maxTagLength only grows, to the longest term added. For example, "<!--" yields a list of
		// 5, so the window becomes 4 chars long.
		if (termsToAdd.size() > this.maxTagLength)
			this.maxTagLength = termsToAdd.size() - 1;

		return termsToAdd;
	}

	/**
	 * if the buffer contains the Char ending
	 *
	 * @param startTag
	 * @return
	 */
	protected boolean bufferContainsChar(final SearchChar startTag) {

		// Walks the trie from the first buffered char and tests case-insensitively. It stops at
		// the first char that does not continue any term.
		SearchChar actualChar = startTag;
		// Are there any other elements in the buffer
		for (int i = 0; i < this.bufferChars.size(); i++) { // check if elements stand in the Follower
			//
			// THE BUFFER IS UPPER AND LOWER CASED IMPORTANT FOR
			// &nBsp / &NBSP for example
			if (actualChar.getFollower().containsKey(Character.toLowerCase(this.bufferChars.get(i))) == false
					&& actualChar.getFollower().containsKey(Character.toUpperCase(this.bufferChars.get(i))) == false)
				break;

			// When both cases are present as followers, the upper-case follower wins.
			if (actualChar.getFollower().get(Character.toUpperCase(this.bufferChars.get(i))) != null)
				actualChar = actualChar.getFollower().get(Character.toUpperCase(this.bufferChars.get(i)));
			else
				actualChar = actualChar.getFollower().get(Character.toLowerCase(this.bufferChars.get(i)));
			if (actualChar.isLastChar())
				/**
				 * The term was found.
				 */
				return true;
		}
		/**
		 * no term found without handle ending.
		 */
		return false;

	}

	protected void findChar(final SearchChar startTag) {

		this.actualChar = startTag;
		this.tagEnd = 0;
		this.bufferIter = 0;
		// Are there any other elements in the buffer
		while (this.bufferIter < this.bufferChars.size() && this.continueThisTerm == true) {
			this.preHandling();
			/**
			 * check if elements stand in the Follower THE BUFFER IS UPPER AND LOWER CASED IMPORTANT
			 * FOR &nBsp / &NBSP for example
			 */
			if (this.actualChar.getFollower().containsKey(Character.toLowerCase(this.bufferChars.get(this.bufferIter))) == false
					&& this.actualChar.getFollower().containsKey(Character.toUpperCase(this.bufferChars.get(this.bufferIter))) == false) {
				// There is no Term starting with this word in the searchChar
				if (this.tagEnd > 0)
					// End reached.
					this.nextCharNotFound();
				else
					this.noCharFound();
			} else {
				// The next Char is searched.
				if (this.actualChar.getFollower().get(Character.toUpperCase(this.bufferChars.get(this.bufferIter))) != null)
					this.actualChar = this.actualChar.getFollower().get(Character.toUpperCase(this.bufferChars.get(this.bufferIter)));
				else
					this.actualChar = this.actualChar.getFollower().get(Character.toLowerCase(this.bufferChars.get(this.bufferIter)));
				this.nextCharFound();
			}
			this.bufferIter++;
		}
		return;
	}

	/**
	 * Handling before next char is found
	 */
	protected void preHandling() {

		;
	}

	/**
	 * Function which is called when the next char was found
	 */
	protected void nextCharFound() {

		// Last Char does not mean that this is the last Char of the Term ONLY THE END OF THE TAG
		// Ends reached
		if (this.actualChar.isLastChar())
			this.tagEnd = this.bufferIter;
	}

	/**
	 * Method which is called when the next element is not found
	 */
	protected void nextCharNotFound() {

		this.continueThisTerm = false;
	}

	/**
	 * Method which is called when not even the first Char was found
	 */
	protected void noCharFound() {

		// A new term must be read in.
		this.continueThisTerm = false;
	}

	/**
	 * SearchChar
	 *
	 */
	protected class SearchChar {
		private boolean							lastChar;
		private HashMap<Character, SearchChar>	follower	= new HashMap<>();

		public SearchChar(final List<Character> tokenList) {
			this.follower = this.setFollower(tokenList);
		}

		/**
		 * Consumes the token list from its head, so the caller's list is mutated. A single
		 * remaining element marks this node as the end of a term.
		 */
		public HashMap<Character, SearchChar> setFollower(final List<Character> tokenList) {
			final int index = 0;
			if (tokenList == null || tokenList.isEmpty())
				LOGGER.warn("Token is null or empty.");
			else if (tokenList.size() == 1)
				this.lastChar = true;
			else if (tokenList.size() > 1) {
				// Removes this node's own char. The new head becomes the key of the next node.
				tokenList.remove(index);
				final char nextToken = tokenList.get(index);
				// Terms sharing a prefix reuse the existing branch instead of replacing it.
				if (this.follower.containsKey(tokenList.get(index)))
					this.follower.get(tokenList.get(index)).setFollower(tokenList);
				else {
					final SearchChar enrichElem = new SearchChar(tokenList);
					this.follower.put(nextToken, enrichElem);
				}
			}
			return this.follower;
		}

		public void setFollower(final HashMap<Character, SearchChar> follower) {
			this.follower = follower;
		}

		public HashMap<Character, SearchChar> getFollower() {
			return this.follower;
		}

		/**
		 * Checks case-insensitively if the given chars form a complete term of this SearchChar
		 *
		 * @param needles
		 * @return
		 */
		@SuppressWarnings("unchecked")
		public boolean contains(final String needles) {
			Map<Character, SearchChar> hayStack = this.getFollower();
			SearchChar found;
			final Iterator<Character> iterator = new ArrayIterator(needles.toCharArray());
			while (iterator.hasNext()) {
				found = null;
				final Character needle = iterator.next();
				// Tries the upper case first, then the lower case. If both exist, the lower-case
				// branch is followed.
				for (final Character casedNeedle : new Character[] { Character.toUpperCase(needle), Character.toLowerCase(needle) }) {
					if (hayStack.containsKey(casedNeedle)) {
						found = hayStack.get(casedNeedle);
						// Returns true only if the last needle char ends a term. A prefix of a
						// longer term alone gives false.
						if (found.lastChar && !iterator.hasNext())
							return true;
					}
				}
				if (found == null)
					return false;
				hayStack = found.getFollower();
			}
			return false;
		}

		public boolean isLastChar() {
			return this.lastChar;
		}

		public void setLastChar(final boolean last) {
			this.lastChar = last;
		}
	}

	protected ResourceControllerData getResourceControllerData() {
		return this.data;
	}

	/**
	 * Use this instead of just getDocId() in order to remove the leading folder (e.g. 'resources/')
	 * and, unless keepFileExt is set, the file extension
	 *
	 * @return the filename for this ResourceControllerData without leading folder and, if
	 *         requested, fileextension
	 */
	protected String getFileName(final boolean keepFileExt) {
		final ResourceControllerData data = this.getResourceControllerData();
		if (data != null) {
			final String docId = data.getDocId();
			if (StringUtil.isNullOrEmpty(docId, true) == false) {

				// indexOf returns -1 when there is no slash, so start is 0 and the whole id is
				// kept.
				final int start = docId.indexOf("/") + 1;

				if (keepFileExt)
					return docId.substring(start);
				// Uses the last dot, so "resources/my.tar.gz" gives "my.tar" and
				// "resources/my.pdf" gives "my".
				final int end = docId.lastIndexOf(".") >= start ? docId.lastIndexOf(".") : docId.length();
				return docId.substring(start, end);
			}
		}

		// Missing data or a blank id gives an empty name, never null.
		return "";
	}

	protected String getFileName() {
		return this.getFileName(false);
	}

	public void setSearchController(final ISearchController searchController) {
		this.searchController = searchController;
	}

	public void setAuthController(final IAuthController authController) {
		this.authController = authController;
	}
}
