/*
 * A mutable holder for a category's id, name, file name and image URL. The no-argument constructor
 * starts all four as empty strings, so the getters return "" rather than null until a setter runs.
 */
package net.peldebex.toyzone.data;

public class Category {
	String CategoryId,CategoryName,ImageUrl,FileName;

	public Category()
	{
		CategoryId = "";
		CategoryName = "";
		FileName = "";
		ImageUrl = "";
	}
	/**
	 * The file name comes before the image URL.
	 */
	public Category(String id, String name,String file, String image)
	{
		CategoryId = id;
		CategoryName = name;
		FileName = file;
		ImageUrl = image;
	}
	public String getCategoryId() {
		return CategoryId;
	}

	public String getCategoryName() {
		return CategoryName;
	}

	public String getFileName() {
		return FileName;
	}
	public void setCategoryId(String id) {
		CategoryId = id;
	}

	public void setCategoryName(String name) {
		CategoryName = name;
	}

	public void setFileName(String file) {
		FileName = file;
	}
	
	public String getImageUrl() {
		return ImageUrl;
	}
	public void setImageUrl(String url) {
		ImageUrl = url;
	}


}
