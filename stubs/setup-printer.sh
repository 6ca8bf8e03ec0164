#!/usr/bin/env bash
# Sets up the printer of the clinic program on this machine (run as root; safe to run again).
# The printer is a device this machine lacks; Debian's CUPS with its PDF printer (cups-pdf) takes
# its place: a queue "PDF", the default printer, writes each job that the program prints
# (K.common.helpingClasses.print.PrintPdfComponent, java.awt.print) as a PDF file into
#   /var/lib/clinicum-printer/   (file name <job title>-job_<id>.pdf)
# Java hands the job to lpr (cups-bsd). cupsd is started directly (no systemd), unless it already
# runs. poppler-utils (pdftotext, pdftoppm) are installed to read what was printed.
set -e
OUT=/var/lib/clinicum-printer
export DEBIAN_FRONTEND=noninteractive

if ! command -v cupsd >/dev/null 2>&1 || ! command -v lpr >/dev/null 2>&1 || [ ! -x /usr/lib/cups/backend/cups-pdf ] || ! command -v pdftotext >/dev/null 2>&1; then
  apt-get update -qq
  apt-get install -y -qq cups cups-bsd printer-driver-cups-pdf poppler-utils >/dev/null
fi

# cups-pdf: every job's PDF into one folder, named after the job
mkdir -p "$OUT"
sed -i -e "s:^#\?Out .*:Out $OUT:" -e "s:^#\?Label .*:Label 1:" /etc/cups/cups-pdf.conf
grep -q "^Label " /etc/cups/cups-pdf.conf || echo "Label 1" >> /etc/cups/cups-pdf.conf

# cupsd, started directly in the background (it forks), local only
sed -i -e 's/^Browsing .*/Browsing No/' /etc/cups/cupsd.conf
if ! lpstat -r 2>/dev/null | grep -q "is running"; then
  mkdir -p /run/cups
  cupsd
  for i in $(seq 1 30); do lpstat -r 2>/dev/null | grep -q "is running" && break; sleep 1; done
  lpstat -r 2>/dev/null | grep -q "is running" || { echo "cupsd did not start, see /var/log/cups/error_log" >&2; exit 1; }
fi

# the queue and default printer
lpstat -p PDF >/dev/null 2>&1 || lpadmin -p PDF -v cups-pdf:/ -P /usr/share/ppd/cups-pdf/CUPS-PDF_opt.ppd
cupsenable PDF
cupsaccept PDF
lpadmin -d PDF
