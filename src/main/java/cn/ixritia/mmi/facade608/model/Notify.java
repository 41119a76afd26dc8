/*
 * Groups optional references to one item of each content kind (expo, company, news, offer info and
 * product) behind plain getters and setters. Any of them may be null until set, and no check ties
 * them together.
 */
package cn.ixritia.mmi.facade608.model;

public class Notify {
	/**展会*/
	private Expo expo;
	/**会员*/
	private Company company;
	/**新闻*/
	private News news;
	/**信息*/
	private OfferInfo offerinfo;
	/**产品*/
	private Product product;
	
	public Company getCompany() {
		return company;
	}
	public Expo getExpo() {
		return expo;
	}
	public News getNews() {
		return news;
	}
	public OfferInfo getOfferinfo() {
		return offerinfo;
	}
	public Product getProduct() {
		return product;
	}
	public void setCompany(Company company) {
		this.company = company;
	}
	public void setExpo(Expo expo) {
		this.expo = expo;
	}
	public void setNews(News news) {
		this.news = news;
	}
	public void setOfferinfo(OfferInfo offerinfo) {
		this.offerinfo = offerinfo;
	}
	public void setProduct(Product product) {
		this.product = product;
	}
	
}
