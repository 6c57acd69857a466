// Stand-in for the shop's server, which can't be had here: plain node, no packages.
// It answers every call of the app's retrofit/usr from state kept in memory, seeded from
// shop-data.json beside it (or the file given second), and listens on 127.0.0.1 only.
// Run: node stubs/shop-server.js [port, default 8787] [data file]
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');

const port = Number(process.argv[2] || 8787);
const state = JSON.parse(fs.readFileSync(process.argv[3] || path.join(__dirname, 'shop-data.json'), 'utf8'));
const PAGE = 15;

const ok = (message, response) => ({ status: 'Success', message, response });
const failed = (message) => ({ status: 'Failed', message, response: [] });
const find = (list, id) => list.find((x) => x.id === id);
const money = (n) => (Math.round(n * 100) / 100).toString();
const pad = (n) => String(n).padStart(2, '0');
const ddmmyyyy = (d) => `${pad(d.getDate())}-${pad(d.getMonth() + 1)}-${d.getFullYear()}`;
function parseDate(s) { // dd-MM-yyyy, or null
  const m = /^(\d{2})-(\d{2})-(\d{4})$/.exec(s || '');
  return m ? new Date(Number(m[3]), Number(m[2]) - 1, Number(m[1])) : null;
}

function orderLines(order) {
  return order.items.map(([pid, qty]) => {
    const p = state.products.find((x) => x.pid === pid) || { pname: 'Removed product', mesure: '', price: '0' };
    return { product: p.pname, qty: String(qty), mesure: p.mesure, price: p.price, total: money(p.price * qty) };
  });
}
function subtotal(order) {
  return orderLines(order).reduce((sum, line) => sum + Number(line.total), 0);
}
function orderView(order) {
  const vendor = find(state.vendors, order.vid);
  const customer = find(state.customers, order.cid);
  const courier = find(state.couriers, order.courier);
  const sub = subtotal(order);
  const when = new Date(Number(order.tmstp) * 1000);
  return {
    id: order.id, vid: vendor.shop_name, mobile: customer.mobile, location: customer.address,
    subtotal: money(sub), discount: order.discount, delivery: order.delivery,
    total: money(sub + Number(order.delivery) - Number(order.discount)),
    tmstp: order.tmstp, datetime: `${ddmmyyyy(when)} ${pad(when.getHours())}:${pad(when.getMinutes())}`,
    ven_address: vendor.address, ven_lat: vendor.lat, ven_lng: vendor.lng,
    user_address: customer.address, user_type: customer.type, user_lat: customer.lat, user_lng: customer.lng,
    order_status: find(state.statuses, order.status).status, coupon_code: order.coupon, payment_mode: order.payment,
    assigned_id: courier ? courier.id : '', assigned_name: courier ? courier.name : '',
    order_details: orderLines(order),
  };
}

// The vendor's money: sales of delivered orders less the shop's commission, plus their delivery
// charges; what is requested and not yet paid out is held back from what can be requested.
function earnings(vendor) {
  const delivered = state.orders.filter((o) => o.vid === vendor.id && o.status === '4');
  const sales = delivered.reduce((sum, o) => sum + subtotal(o), 0);
  const delivery = delivered.reduce((sum, o) => sum + Number(o.delivery), 0);
  const earned = sales - (sales * Number(vendor.commission)) / 100 + delivery;
  const payouts = state.payouts.filter((p) => p.vid === vendor.id);
  const requested = payouts.reduce((sum, p) => sum + Number(p.tot_amt), 0);
  const paid = payouts.reduce((sum, p) => sum + Number(p.rec_amt || 0), 0);
  const pending = payouts.find((p) => !p.rece_date);
  let endDate = '';
  if (pending) {
    const next = parseDate(pending.req_date);
    next.setDate(next.getDate() + 7);
    endDate = ddmmyyyy(next);
  }
  return {
    id: vendor.id, vendor_2: vendor.shop_name, adrs: vendor.address, tot_amt: money(sales), admin: vendor.commission,
    delivery: money(delivery), tot_revenue: money(earned - requested), paid: money(paid), balance: money(earned - paid),
    min_amount: vendor.min_amount, end: pending ? '1' : '0', end_date: endDate,
  };
}

const calls = {
  otp(q) {
    const vendor = state.vendors.find((v) => v.mobile === q.mobile);
    if (!vendor) return failed('Mobile number is not registered');
    const { id, shop_name, owner, email, mobile, type, display } = vendor;
    return ok('Signed in', [{ id, shop_name, owner, email, mobile, type, display }]);
  },
  products(q) {
    if (!find(state.vendors, q.vid)) return failed('Unknown vendor');
    const list = state.products.filter((p) => p.vid === q.vid)
      .map(({ pid, pname, image, from_time, to_time, status }) => ({ pid, pname, image, from_time, to_time, status }));
    return ok('Products', list);
  },
  product_status(q) {
    const product = state.products.find((p) => p.pid === q.product_id);
    if (!product) return failed('Unknown product');
    if (q.status !== '0' && q.status !== '1') return failed('Status must be 0 or 1');
    product.status = q.status;
    return ok(q.status === '1' ? 'Product switched on' : 'Product switched off', []);
  },
  product_schedule(q) {
    const product = state.products.find((p) => p.pid === q.product_id);
    if (!product) return failed('Unknown product');
    if (!q.from_time || !q.to_time) return failed('Give both times');
    product.from_time = q.from_time;
    product.to_time = q.to_time;
    return ok('Product timing updated', []);
  },
  product_delete(q) {
    const at = state.products.findIndex((p) => p.pid === q.product_id);
    if (at < 0) return failed('Unknown product');
    state.products.splice(at, 1);
    return ok('Product deleted', []);
  },
  order_status() {
    return ok('Order status', state.statuses);
  },
  orders(q) {
    if (!find(state.vendors, q.id)) return failed('Unknown vendor');
    if (!find(state.statuses, q.status)) return failed('Unknown status');
    const start = Number(q.start) || 0;
    const list = state.orders.filter((o) => o.vid === q.id && o.status === q.status)
      .sort((a, b) => Number(b.tmstp) - Number(a.tmstp));
    return ok('Orders', list.slice(start, start + PAGE).map(orderView));
  },
  order_update(q) {
    const order = state.orders.find((o) => o.id === q.id && o.vid === q.vid);
    if (!order) return failed('Unknown order');
    if (!find(state.statuses, q.status)) return failed('Unknown status');
    order.status = q.status;
    return ok('Order status updated', []);
  },
  earnings(q) {
    const vendor = find(state.vendors, q.vendor_id);
    return vendor ? ok('Earnings', [earnings(vendor)]) : failed('Unknown vendor');
  },
  payout_request(q) {
    const vendor = find(state.vendors, q.vid);
    if (!vendor) return failed('Unknown vendor');
    if (q.pay_id !== vendor.id) return failed('Unknown payout account');
    const totals = earnings(vendor);
    if (totals.end !== '0') return failed(`You can raise next request on ${totals.end_date}`);
    for (const field of ['bank_name', 'acc_no', 'ifsc', 'acc_holder_name', 'upi']) {
      if (!(q[field] || '').trim()) return failed(`${field} is required`);
    }
    const amount = Number(q.pay_amount);
    if (!(amount >= Number(vendor.min_amount))) return failed(`Amount should be at least ${vendor.min_amount}`);
    if (amount > Number(totals.tot_revenue)) return failed(`Amount should be at most ${totals.tot_revenue}`);
    const id = String(Math.max(500, ...state.payouts.map((p) => Number(p.id))) + 1);
    state.payouts.push({
      id, vid: vendor.id, bank: q.bank_name, acc_no: q.acc_no, ifsc: q.ifsc, acc_holder_name: q.acc_holder_name,
      upi: q.upi, req_date: ddmmyyyy(new Date()), tot_amt: String(q.pay_amount), rece_date: '', rec_amt: '',
    });
    return ok('Payout request sent', []);
  },
  payouts(q) {
    if (!find(state.vendors, q.id)) return failed('Unknown vendor');
    const all = q.from === '0' && q.to === '0';
    const from = parseDate(q.from);
    const to = parseDate(q.to);
    if (!all && (!from || !to)) return failed('Dates must be dd-MM-yyyy');
    const list = state.payouts.filter((p) => p.vid === q.id && (all || (parseDate(p.req_date) >= from && parseDate(p.req_date) <= to)))
      .map(({ id, bank, req_date, tot_amt, rece_date, rec_amt }) => ({ id, bank, req_date, tot_amt, rece_date, rec_amt }))
      .reverse();
    return ok(list.length ? 'Payouts' : 'No payouts', list);
  },
};

http.createServer((req, res) => {
  let body = '';
  req.on('data', (chunk) => { body += chunk; });
  req.on('end', () => {
    const call = calls[new URL(req.url, 'http://localhost').pathname.slice(1)];
    const answer = req.method === 'POST' && call ? call(Object.fromEntries(new URLSearchParams(body))) : null;
    res.writeHead(answer ? 200 : 404, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify(answer || failed('No such call')));
    console.log(`${req.method} ${req.url} ${body} -> ${answer ? answer.status : 404}`);
  });
}).listen(port, '127.0.0.1', () => console.log(`shop server listening on http://127.0.0.1:${port}/`));
