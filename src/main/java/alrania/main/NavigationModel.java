package alrania.main;

/**
 * 侧边栏导航项：标题及标签
 */
public class NavigationModel {
	private String title;
	private String tags;

	public NavigationModel(String title, String tags) {
		this.title = title;
		this.tags = tags;
	}

	public String getTags() {
		return tags;
	}
}
