/*
 * Holds a page name and an optional subpage and renders them as lowercase path strings; getHistory
 * and getPage return null while no page is set.
 */
package nl.bririlio.fashionchick.model;

public class PageHistory {

	private String page;
	private String subpage;
	
	public PageHistory() {
		
	}
	
	public PageHistory(String page) {
		setPage(page);
	}
	
	public PageHistory(String page, String subpage) {
		setPage(page);
		this.subpage = subpage;
	}
	
	public void setHistory(String page, String subpage) {
		setPage(page);
		this.subpage = subpage;
	}
	
	public String getHistory() {
		
		String path = null;
		
		if (page != null) {
		
			// When a subpage exists, both branches yield one leading slash: "Main" + "Article" and
			// "/Main" + "Article" both give "/main/article".
			if (!page.startsWith("/") && subpage != null) {
				// /main/article
				path = String.format("/%s/%s", page.toLowerCase(), subpage.toLowerCase());
			} else if (subpage != null) {
				// only when there is a sub-page
				// main/article
				path = String.format("%s/%s", page.toLowerCase(), subpage.toLowerCase());
			} else {
				// Without a subpage no slash is added, unlike getPage: "Main" stays "main".
				path = String.format("%s", page.toLowerCase());
			}
		}
		return path;
	}
	
	public String getPage() {
		
		String path = null;
		
		if (page != null) {
			
			if (!page.startsWith("/")) {
				path = "/" + page.toLowerCase();		
			} else {
				path = page.toLowerCase();
			}
		}
		
		return path;
	}
	
	public void setPage(String page) {
		this.page = page;
	}
	
	public String getSubpage() {
		// Falls back to the lowercased page when no subpage is set, and to an empty string when
		// neither is.
		return subpage != null ? subpage.toLowerCase() : page != null ? page.toLowerCase() : "";
	}
	
	public void setSubpage(String subpage) {
		this.subpage = subpage;
	}
}
